/*
 * Models one reading position for a comic or, when mMarkFor is 2, an anime. It converts that
 * position between the BookmarksData database row, the SyncBookmark sync form and the in-memory
 * list item. The persisted fields are set first. Display fields such as titles and posters are
 * filled later from ComicInfo/AnimeInfo and ComicEpisode/AnimeEpisode, or copied from another
 * Bookmark. The is* predicates classify mMarkType, compareTo orders newest first, and key() and
 * contentKey() return cached identity objects. Because those keys are built once, mMarkFor, mID
 * and mEpisodeID must be set before key() is first called.
 */
package com.fentera.comi.data.model;

import android.support.annotation.NonNull;

import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.db.BookmarksData;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.TimeTool;

/**
 * 书签数据
 */
public class Bookmark implements Comparable<Bookmark>, IUnProguardComi {

	/**
	 * Type 0 is accepted by none of the predicates below, and toSyncBookmark leaves mark_type at 0
	 * for it.
	 */
	public static final int BOOKMARK_TYPE_ALL = 0;

    // 单击記錄 越點
	public static final int BOOKMARK_TYPE_READ_CLICK = 1;

    // 定位記錄
	public static final int BOOKMARK_TYPE_CLICK_ONLY = 2;

    // 滑動 正常閱讀紀錄
	public static final int BOOKMARK_TYPE_READ_DEL_CLICK = 3;

	/**
	 * Type 4 can sync and maps to sync code 3, but neither isBookMark nor isReadMark accepts it.
	 */
	public static final int BOOKMARK_TYPE_READ_DEL_UNCLICK = 4;

    // 新增書籤
	public static final int BOOKMARK_TYPE_READ_UNCLICK = 5;

	/**
	 * These are the states held in mSyncStatus; the no-argument constructor starts a bookmark as
	 * BOOKMARK_SYNC_WAIT.
	 */
	public static final int BOOKMARK_SYNC_ALL = 0;
	public static final int BOOKMARK_SYNC_WAIT = 1;
	public static final int BOOKMARK_SYNC_ALREADY = 2;



    // 1: comic, 2: anime
    public int mMarkFor = 1;

	// ---------------------- 数据库字段
	public long mID;

	/**
	 * For anime marks isValidInfo accepts 0 here and treats only -1 as missing; for comics 0 means
	 * missing.
	 */
	public long mEpisodeID;

	public long mMarkTime;

	public int mMarkPos;

	public int mMarkType;

	public int mSyncStatus;

	/**
	 * Account that owns the mark; marks without an account use account_ccid_local.
	 */
	public String mCCID;

	// --------------------------------- 以下非数据库字段，
	public boolean mUseBasePoster;

	public String mTitle;
	public String mPosterURL;

	public String mEPTitle;
	public String mEpisodePosterURL;

	public String mRefUrl;

	public VipInfo mVipInfo;

	public ProductInfo mProductInfo;

	public boolean isChecked = false;

	/**
	 * Only this constructor sets the local account and the waiting sync state; the other two leave
	 * mCCID null when given null input.
	 */
	public Bookmark() {
		mCCID = "account_ccid_local";
		mSyncStatus = BOOKMARK_SYNC_WAIT;
	}

	/**
	 * With null input every field keeps its default (mMarkFor 1, ids 0). The mark time passes
	 * through TimeTool.checkTimeUnit here and again in toBookmarkData, so loading and saving treat
	 * it alike.
	 */
	public Bookmark(BookmarksData bookmarkData) {
		if (bookmarkData != null) {
			mID = bookmarkData.getComic_id();
			mEpisodeID = bookmarkData.getEp_id();
			mMarkTime = TimeTool.checkTimeUnit(bookmarkData.getMark_time());
			mMarkPos = bookmarkData.getMark_pos();
			mMarkType = bookmarkData.getMark_type();
			mCCID = bookmarkData.getCcid();
			mSyncStatus = bookmarkData.getSync_status();
            mMarkFor = bookmarkData.getMark_for();
		}
	}

	public Bookmark(String ccid, SyncBookmark bookmark, int sync, int markFor) {
		if (bookmark != null) {
			if (TextTool.isEmpty(ccid)) {
				ccid = "account_ccid_local";
			}

            // Any markFor other than 2 becomes a comic mark, with mMarkFor forced to 1 and the id
            // taken from comic_id; only 2 takes anime_id.
            if (markFor != 2) {
                mID = bookmark.comic_id;
                mMarkFor = 1;
            } else {
                mID = bookmark.anime_id;
                mMarkFor = 2;
            }

			mEpisodeID = bookmark.ep_id;
			mMarkTime = TimeTool.checkTimeUnit(bookmark.mark_time);
			mMarkPos = bookmark.mark_pos;
			mMarkType = bookmark.mark_type;

			mCCID = ccid;
			mSyncStatus = sync;
		}
	}

	/**
	 * The row has a single id column (comic_id) for both kinds, and mark_for tells which kind it
	 * holds.
	 */
	public BookmarksData toBookmarkData() {
		BookmarksData bookmarksData = new BookmarksData();
		bookmarksData.setMark_type(mMarkType);
		bookmarksData.setSync_status(mSyncStatus);
		bookmarksData.setCcid(mCCID);

		bookmarksData.setMark_time(TimeTool.checkTimeUnit(mMarkTime));
		bookmarksData.setComic_id(mID);
		bookmarksData.setEp_id(mEpisodeID);
		bookmarksData.setMark_pos(mMarkPos);
        bookmarksData.setMark_for(mMarkFor);
		return bookmarksData;
	}

	public SyncBookmark toSyncBookmark() {
		SyncBookmark bookmark = new SyncBookmark();

        // Only one of comic_id and anime_id is set; the other stays 0.
        if (mMarkFor != 2) {
		    bookmark.comic_id = mID;
        } else {
            bookmark.anime_id = mID;
        }
		bookmark.ep_id = mEpisodeID;
		bookmark.mark_pos = mMarkPos;
		bookmark.mark_time = TimeTool.checkTimeUnit(mMarkTime);
		// Local types collapse into two sync codes: 1 and 5 become 1, while 2, 3 and 4 become 3.
		// Any other type, such as 0, leaves mark_type at 0. The SyncBookmark constructor copies
		// mark_type unchanged, so a mark read back from sync has type 1 or 3.
		switch (mMarkType) {
			case BOOKMARK_TYPE_READ_CLICK:
			case BOOKMARK_TYPE_READ_UNCLICK:
				bookmark.mark_type = 1;
				break;
			case BOOKMARK_TYPE_CLICK_ONLY:
				bookmark.mark_type = 3;
				break;
			case BOOKMARK_TYPE_READ_DEL_CLICK:
			case BOOKMARK_TYPE_READ_DEL_UNCLICK:
				bookmark.mark_type = 3;
				break;
			default:
				break;
		}

		return bookmark;
	}

	public boolean isBookMark() {
		return (mMarkType == BOOKMARK_TYPE_READ_CLICK || mMarkType == BOOKMARK_TYPE_READ_UNCLICK);
	}

	/**
	 * True for types 1, 2 and 3, so type 1 counts as both a book mark and a read mark.
	 */
	public boolean isReadMark() {
		return (mMarkType == BOOKMARK_TYPE_READ_CLICK || mMarkType == BOOKMARK_TYPE_CLICK_ONLY || mMarkType == BOOKMARK_TYPE_READ_DEL_CLICK);
	}

	/**
	 * Every type except 0 and 2 can sync.
	 */
	public boolean isSyncAble() {
		return (mMarkType == BOOKMARK_TYPE_READ_DEL_UNCLICK || mMarkType == BOOKMARK_TYPE_READ_CLICK || mMarkType == BOOKMARK_TYPE_READ_UNCLICK || mMarkType == BOOKMARK_TYPE_READ_DEL_CLICK);
	}

	/**
	 * Comics need both ids to be non-zero. Anime needs a non-zero id and any episode id except -1,
	 * so id 4 with episode 0 is valid as anime but not as a comic.
	 */
	public boolean isValidInfo() {
        if (mMarkFor != 2) {
            return (mID != 0 && mEpisodeID != 0);
        } else {
            return (mID != 0 && mEpisodeID != -1);
        }
	}

	public boolean isIntectInfo() {
		return (isValidInfo() && !TextTool.isEmpty(mTitle) && !TextTool.isEmpty(mEPTitle));
	}


    public boolean isIntectBaseInfo() {
        return (isValidInfo() && !TextTool.isEmpty(mTitle));
    }

    public boolean isIntectEpisodeInfo() {
        return (isValidInfo() && !TextTool.isEmpty(mEPTitle));
    }

    public boolean isAnimeMark() {
        return (mMarkFor == 2);
    }

	public void fillComicInfo(ComicInfo comicInfo) {
		if (null != comicInfo) {

			mTitle = comicInfo.comic_title;

			// Uses comic_cover_url when it is a valid http URL and falls back to comic_cover_large
			// otherwise.
			mPosterURL = TextTool.isValidHttpUrl(comicInfo.comic_cover_url) ? comicInfo.comic_cover_url : comicInfo.comic_cover_large;
			// True for comics flagged grid and for sources starting with web:, following
			// ComicInfo.haveFlag.
			mUseBasePoster = comicInfo.haveFlag(ComicInfo.FLAG_EPLIST_GRID);

		}
	}

    public void fillAnimeInfo(AnimeInfo animeInfo) {
        if (null != animeInfo) {
            mTitle = animeInfo.anime_title;

            mPosterURL = animeInfo.anime_cover_url;
            // Anime marks always use the base poster.
            mUseBasePoster = true;
        }
    }

	public void copyComicInfo(Bookmark mark) {
		if (null != mark) {
			mTitle = mark.mTitle;
			mPosterURL = mark.mPosterURL;

			mUseBasePoster = mark.mUseBasePoster;
		}
	}

	public void fillComicEpisode(ComicEpisode comicEpisode) {
		// Details are taken only when the episode id matches this mark, so passing any other
		// episode changes nothing.
		if (null != comicEpisode && comicEpisode.ep_id == mEpisodeID) {

			mEPTitle = comicEpisode.ep_title;
			mEpisodePosterURL = comicEpisode.ep_poster;
			mRefUrl = comicEpisode.url;

			mVipInfo = comicEpisode.vip;
			mProductInfo = comicEpisode.product_info;
		}
	}

    public void fillAnimeEpisode(AnimeEpisode animeEpisode) {
        if (null != animeEpisode && animeEpisode.ep_id == mEpisodeID) {
            mEPTitle = animeEpisode.ep_title;
            // Anime episodes supply no poster or link, so any earlier values are cleared.
            mEpisodePosterURL = null;
            mRefUrl = null;
        }
    }

	/**
	 * Copies only the title, poster and link; mVipInfo and mProductInfo are left as they are.
	 */
	public void copyEpisodeInfo(Bookmark mark) {
		if (null != mark) {
			mEPTitle = mark.mEPTitle;
			mEpisodePosterURL = mark.mEpisodePosterURL;
			mRefUrl = mark.mRefUrl;
		}
	}

	/**
	 * Sorts newest first: a mark at time 200 compared with one at 100 gives -1, so it comes first.
	 */
	@Override
	public int compareTo(@NonNull Bookmark another) {
		int result = 0;

		if (mMarkTime == another.mMarkTime) {
			result = 0;
		} else if (mMarkTime < another.mMarkTime) {
			result = 1;
		} else {
			result = -1;
		}

		return result;
	}


	/**
	 * Built on the first call to key() and reused afterwards, so later changes to mMarkFor, mID or
	 * mEpisodeID are not reflected in it.
	 */
	private Key mKey;
	public Key key() {
        if (null == mKey) {
            mKey = new Key(mMarkFor, mID, mEpisodeID);
        }

		return mKey;
	}

	public static class Key {
		private final int mark_for;
		private final long mark_id;
		/**
		 * The only mutable part of the key; equals and hashCode read it again on every call.
		 */
		public long mark_ep_id;

        public Key(int mark_for, long id, long ep_id) {
            this.mark_for = mark_for;
            mark_id = id;
			mark_ep_id = ep_id;
		}

		@Override
		public int hashCode() {
			// ORs mark_for shifted left 28 bits, mark_id shifted left 16 bits and the episode id,
			// skipping any part that is not positive, then truncates to int. For example, 1, 5, 7
			// gives 0x10050007. Large ids overlap other parts' bits, so equals is what decides
			// identity.
			return (int) (((mark_for > 0) ? (((long) mark_for) << 28) : 0) |
                    ((mark_id > 0) ? (mark_id << 16) : 0) |
                    ((mark_ep_id > 0) ? mark_ep_id : 0));
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof Key) {
				Key another = (Key) o;
				if (another.mark_for == mark_for && another.mark_id == mark_id && another.mark_ep_id == mark_ep_id) {
					return true;
				}
			}

			return false;
		}
	}

    /**
     * Cached in the same way as key(), but built from the kind and the content id alone, with no
     * episode id.
     */
    public ContentKey contentKey() {
        if (null == mContentKey) {
            mContentKey = new ContentKey(mMarkFor, mID);
        }

        return mContentKey;
    }
    private ContentKey mContentKey;

	/**
	 * In this sync form, mark_type holds the codes chosen in toSyncBookmark, not the local
	 * BOOKMARK_TYPE_* values.
	 */
	public static class SyncBookmark implements IUnProguardComi {
		public long comic_id;
        public long anime_id;
		public long ep_id;
		public int mark_pos;
		public long mark_time;
		public int mark_type;
	}
}
