/*
 * Shows a user profile page as one flat list of typed rows. setUserData turns a UserInfoPageResult
 * into mListItems, where each UserPageListItem holds a row type and an index into one of three
 * backing lists: the info entries built into mOtherInfos, the user's comics, or the favorites.
 * getItemViewType reads the type from that row, and getView reuses or creates the matching view
 * and binds it through the index. Until setUserData runs, the list has no rows.
 * setLinkageScrollListener can be called at any time and takes effect on rows bound afterward.
 */
package com.fentera.comi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentera.comi.R;
import com.fentera.comi.task.business.UserHomePageTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.TimeTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.view.PlaceHolder;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.user.UserFavorComicView;
import com.fentera.comi.view.user.UserInfoView;
import com.fentera.comi.view.user.UserListTitle;
import com.fentera.comi.view.user.UserOwnComicView;

import java.util.ArrayList;
import java.util.List;

public class UserHomePageAdapter extends BaseAdapter{

    private static final String TAG = "UserHomePageAdapter";

    /**
     * Type values 0 to 4 stay below getViewTypeCount, as the list requires of every value
     * getItemViewType returns.
     */
    public static final int USER_ITEM_TYPE_COMIC = 0;
    public static final int USER_ITEM_TYPE_INFO  = 1;
    public static final int USER_ITEM_TYPE_PLACEHOLDER = 2;
    public static final int USER_ITEM_TYPE_FAVOR_COMIC = 3;
    public static final int USER_ITEM_TYPE_TITLE = 4;


    /**
     * One row of the page; mItemIndex is a position in mOtherInfos, mUserComicInfos or mFavorInfos
     * for data rows, a title choice (0 comics, 1 favorites, 2 info) for title rows, and a height
     * choice for placeholders.
     */
    public static class UserPageListItem {
        UserPageListItem(int type, int index) {
            mItemType = type;
            mItemIndex = index;
        }
        public int mItemType;
        public int mItemIndex;
        /**
         * Set on the last info row of each group so its separator line is hidden.
         */
        public boolean mEndofList;
    }

    private Context mContext = null;

    private UserHomePageTask.UserInfoPageResult mInfo;
    private final List<UserPageListItem> mListItems = new ArrayList<UserPageListItem>();
    /**
     * Rebuilt on each setUserData; row indices point into it in insertion order, not display
     * order.
     */
    private List<UserHomePageTask.UserOtherInfo> mOtherInfos = new ArrayList<UserHomePageTask.UserOtherInfo>();
    private List<UserHomePageTask.UserComicInfo> mFavorInfos = null;
    private List<UserHomePageTask.UserComicInfo> mUserComicInfos = null;
    private AbstractLinkageScrollListener mLinkageScrollLis = null;

    public UserHomePageAdapter(Context context) {
        this.mContext = context;
    }

    private UserHomePageTask.UserOtherInfo getOtherInfo(int position) {
        // Returns null when no data has been set or the index is out of range.
        if(mInfo == null || position >= mOtherInfos.size() || position < 0) {
            return null;
        }

        return mOtherInfos.get(position);
    }


    private UserHomePageTask.UserComicInfo getComicInfo(int position) {
        if (mUserComicInfos == null || position >= mUserComicInfos.size() || position < 0) {
            return null;
        }

        return mUserComicInfos.get(position);
    }


    private UserHomePageTask.UserComicInfo getFavorInfo(int position) {
        if (mFavorInfos == null || position >= mFavorInfos.size() || position < 0) {
            return null;
        }

        return mFavorInfos.get(position);
    }


    public int getCount() {
        if(mListItems.size() > 0) {
            return mListItems.size();
        }

        return 0;
    }

    public UserPageListItem getItem(int position) {
        if(position >= 0 && position < mListItems.size()) {
            return mListItems.get(position);
        }

        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        UserPageListItem item = getItem(position);
        if(item != null) {
            return item.mItemType;
        }

        // Positions outside the rows fall back to the placeholder type.
        return USER_ITEM_TYPE_PLACEHOLDER;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ComiLog.logDebug(TAG, "getView");
        int type = getItemViewType(position);
        View view = converView;
        UserOwnComicView comicView;
        switch (type) {
            case USER_ITEM_TYPE_COMIC:
                if(converView instanceof UserOwnComicView) {
                    comicView = (UserOwnComicView)converView;
                }
                else {
                    comicView = new UserOwnComicView(mContext);
                }
                view = comicView;

                UserPageListItem item= getItem(position);
                if(item != null) {
                    // An out-of-range index yields null, which is passed on to the view as is.
                    comicView.setUserComicInfo(getComicInfo(item.mItemIndex));
                }

                comicView.setLinkageSrollListener(mLinkageScrollLis);

                break;
            case USER_ITEM_TYPE_FAVOR_COMIC:
                UserFavorComicView favorView;
                if (converView instanceof UserFavorComicView) {
                    favorView = (UserFavorComicView)converView;
                }
                else {
                    favorView = new UserFavorComicView(mContext);
                }
                view = favorView;

                UserPageListItem favorItem= getItem(position);
                if(favorItem != null) {
                    favorView.setUserComicInfo(getFavorInfo(favorItem.mItemIndex));
                }

                favorView.setLinkageSrollListener(mLinkageScrollLis);

                break;
            case USER_ITEM_TYPE_INFO:
                UserInfoView view2;
                if(converView instanceof UserInfoView) {
                    view2 = (UserInfoView)converView;
                }
                else {
                    view2 = new UserInfoView(mContext);
                }
                view = view2;

                UserPageListItem item2= getItem(position);
                if(item2 != null) {
                    view2.setOtherInfo(getOtherInfo(item2.mItemIndex));
                    // Hides the separator line on the last row of a group.
                    view2.setLineVisible(!item2.mEndofList);
                }

                view2.setLinkageSrollListener(mLinkageScrollLis);

                break;
            case USER_ITEM_TYPE_TITLE:
                UserListTitle listTitleView;
                if(converView instanceof UserListTitle)
                {
                    listTitleView = (UserListTitle)converView;
                }
                else
                {
                    listTitleView = new UserListTitle(mContext);
                }

                view = listTitleView;

                UserPageListItem titleItem = getItem(position);
                // Any other index leaves the recycled view's previous title in place.
                if (titleItem != null && titleItem.mItemIndex == 0) {
                    listTitleView.setTitle(mContext.getResources().getString(R.string.user_list_title_comic));
                } else if (titleItem != null && titleItem.mItemIndex == 1) {
                    listTitleView.setTitle(mContext.getResources().getString(R.string.user_list_title_favor));
                } else if (titleItem != null && titleItem.mItemIndex == 2) {
                    listTitleView.setTitle(mContext.getResources().getString(R.string.user_list_title_info));
                }

                break;
            case USER_ITEM_TYPE_PLACEHOLDER:
                PlaceHolder placeHolder;
                if(converView instanceof PlaceHolder) {
                    placeHolder = (PlaceHolder)converView;
                } else {
                    placeHolder = new PlaceHolder(mContext);
                }

                view = placeHolder;

                // Color and height are set on every bind because a recycled placeholder may come
                // from a row with other settings.
                placeHolder.setBackgroundColRes(R.color.common_background_no1);

                UserPageListItem item3 = getItem(position);
                // Index 1 gives tab_height_subpage; every other index gives common_gap.
                if (item3 != null && item3.mItemIndex == 1) {
                    placeHolder.setHeightDimens(R.dimen.tab_height_subpage);
                } else if (item3 != null && item3.mItemIndex == 2) {
                    placeHolder.setHeightDimens(R.dimen.common_gap);
                } else {
                    placeHolder.setHeightDimens(R.dimen.common_gap);
                }
                break;

            default:
                break;
        }

        return view;
    }

    /**
     * info must be non-null, since its fields are read at once; the comic and favorite lists are
     * kept as the same objects rather than copied, and each call rebuilds all rows.
     */
    public void setUserData(UserHomePageTask.UserInfoPageResult info) {
        mInfo = info;
        mFavorInfos = info.favor_list;
        mUserComicInfos = info.comi_list;

        mListItems.clear();
        mOtherInfos.clear();

        // Example: own page, level 0, gender m, no birthday, no desc, a weibo, one comic, no
        // favorites gives 13 rows: placeholder, title 2, placeholder, ccid, gender, birthday,
        // placeholder, weibo, placeholder, title 0, placeholder 2, comic 0, placeholder.
        mListItems.add(new UserPageListItem(USER_ITEM_TYPE_PLACEHOLDER, 0));

        //个人信息列表
        mListItems.add(new UserPageListItem(USER_ITEM_TYPE_TITLE, 2));
        // The CCID row appears only when the id is non-zero and matches the cached current CCID.
        if (info.ccid != 0 && String.valueOf(info.ccid).equals(UserCache.getCurrentCCID())) {
            mOtherInfos.add(new UserHomePageTask.UserOtherInfo("single", TextTool.loadStringResourse(R.string.ccid), String.valueOf(info.ccid)));
        }
        if (info.level != 0) {
            mOtherInfos.add(new UserHomePageTask.UserOtherInfo("level", TextTool.loadStringResourse(R.string.level), String.valueOf(info.level)));
        }
        // An empty gender shows as unknown; a non-empty value other than m or f, in any case, adds
        // no row.
        if (!TextUtils.isEmpty(info.gender)) {
            if (info.gender.equalsIgnoreCase("m")) {
                mOtherInfos.add(new UserHomePageTask.UserOtherInfo("single", TextTool.loadStringResourse(R.string.gender), TextTool.loadStringResourse(R.string.gender_male_short)));
            } else if (info.gender.equalsIgnoreCase("f")) {
                mOtherInfos.add(new UserHomePageTask.UserOtherInfo("single", TextTool.loadStringResourse(R.string.gender), TextTool.loadStringResourse(R.string.gender_female_short)));
            }
        } else {
            mOtherInfos.add(new UserHomePageTask.UserOtherInfo("single", TextTool.loadStringResourse(R.string.gender), TextTool.loadStringResourse(R.string.gender_unknow)));
        }
        // Zero means no birthday and shows the unknown text.
        if (info.birthday != 0) {
            mOtherInfos.add(new UserHomePageTask.UserOtherInfo("single", TextTool.loadStringResourse(R.string.birthday), TimeTool.formatDate(info.birthday)));
        } else {
            mOtherInfos.add(new UserHomePageTask.UserOtherInfo("single", TextTool.loadStringResourse(R.string.birthday), TextTool.loadStringResourse(R.string.birthday_unknow)));
        }
        if (!TextUtils.isEmpty(info.desc)) {
            mOtherInfos.add(new UserHomePageTask.UserOtherInfo("single", TextTool.loadStringResourse(R.string.desc), info.desc));
        }
        if (!TextUtils.isEmpty(info.weibo)) {
            mOtherInfos.add(new UserHomePageTask.UserOtherInfo("weibo", TextTool.loadStringResourse(R.string.weibo), info.weibo));
        }



        if(mOtherInfos != null) {
            List<UserPageListItem> listSingle = new ArrayList<UserPageListItem>();
            List<UserPageListItem> listWeibo = new ArrayList<UserPageListItem>();

            // Splits info entries into single and weibo groups while keeping i as the index into
            // mOtherInfos, so each row still binds to its own entry after the groups are
            // reordered.
            for (int i = 0; i < mOtherInfos.size(); i++) {
                UserHomePageTask.UserOtherInfo otherInfo = mOtherInfos.get(i);
                if(TextTool.isEmpty(otherInfo.usage)) {
                    continue;
                }

                switch (otherInfo.usage) {
                    case "weibo":
                        listWeibo.add(new UserPageListItem(USER_ITEM_TYPE_INFO, i));
                        break;
                    case "single":
                    default:
                        listSingle.add(new UserPageListItem(USER_ITEM_TYPE_INFO, i));
                        break;
                }
            }

            if(listSingle.size() > 0) {
                // Each group is preceded by a placeholder gap, and its last row gets mEndofList.
                mListItems.add(new UserPageListItem(USER_ITEM_TYPE_PLACEHOLDER, 0));
                for (UserPageListItem item : listSingle) {
                    mListItems.add(item);
                }
                mListItems.get(mListItems.size() - 1).mEndofList = true;
            }
            if(listWeibo.size() > 0) {
                mListItems.add(new UserPageListItem(USER_ITEM_TYPE_PLACEHOLDER, 0));
                for (UserPageListItem item : listWeibo) {
                    mListItems.add(item);
                }
                mListItems.get(mListItems.size() - 1).mEndofList = true;
            }
        }

        //漫画列表
        if (mUserComicInfos != null && mUserComicInfos.size() > 0) {
            mListItems.add(new UserPageListItem(USER_ITEM_TYPE_PLACEHOLDER, 0));
            mListItems.add(new UserPageListItem(USER_ITEM_TYPE_TITLE, 0));
            for (int i = 0; i < mUserComicInfos.size(); i++) {
                // The first comic's placeholder uses index 2 and the rest index 0; getView maps
                // both to common_gap.
                mListItems.add(new UserPageListItem(USER_ITEM_TYPE_PLACEHOLDER, i == 0 ? 2 : 0));
                mListItems.add(new UserPageListItem(USER_ITEM_TYPE_COMIC, i));
            }
        }

        //关注列表
        if (mFavorInfos != null && mFavorInfos.size() > 0) {
            mListItems.add(new UserPageListItem(USER_ITEM_TYPE_PLACEHOLDER, 0));
            mListItems.add(new UserPageListItem(USER_ITEM_TYPE_TITLE, 1));
            for (int i = 0; i < mFavorInfos.size(); i++) {
                mListItems.add(new UserPageListItem(USER_ITEM_TYPE_PLACEHOLDER, i == 0 ? 2 : 0));
                mListItems.add(new UserPageListItem(USER_ITEM_TYPE_FAVOR_COMIC, i));
            }
        }

        // A trailing placeholder closes the list in every case.
        mListItems.add(new UserPageListItem(USER_ITEM_TYPE_PLACEHOLDER, 0));
       }

    /**
     * Only stored here; getView hands it to comic, favorite and info views each time they are
     * bound.
     */
    public void setLinkageScrollListener(AbstractLinkageScrollListener scrollListener) {
        mLinkageScrollLis = scrollListener;
    }
}
