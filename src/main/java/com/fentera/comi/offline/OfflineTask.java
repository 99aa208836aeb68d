/*
 * Groups downloaded episodes into one offline entry per comic and hands the result to a listener
 * on the main thread. doRun synchronously fetches every download entity, collects their distinct
 * comic IDs, and looks those comics up in the database. fillOffline then groups the episodes by
 * comic, and filterOffline removes blacklisted, repeated or empty entries and sorts what is left.
 * postEvent triggers doEventMainThread, which passes mOfflineComicList to the listener. The list
 * is null if no entry has been built, and the listener must be set before that event is handled or
 * the result is dropped.
 */
package com.fentera.comi.offline;

import android.support.v4.util.LongSparseArray;

import com.fentera.comi.data.BaseCache;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.OfflineComic;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineTask extends ComiTaskBase {

    public static final int TASK_TYPE_LOAD_OFFLINE  = 1;

    private IOfflineTaskListener mLis = null;
    private List<OfflineComic> mOfflineComicList = null;

    private int mTaskType;

    public OfflineTask(int type) {
        super();

        mTaskType = type;
    }

    public void setListener(IOfflineTaskListener lis) {
        mLis = lis;
    }

    @Override
    protected void doRun() {
        if ( mTaskType == TASK_TYPE_LOAD_OFFLINE ) {
            // Runs synchronously inside doRun. An empty or null result skips all grouping, but the
            // event below is still posted.
            Collection<EpDownloadEntity> episodeEntityList = OfflineDownloader.instance().syncGetAllDownloadList();

            if ( episodeEntityList != null && episodeEntityList.size() > 0 ) {
                // List.contains is a linear scan, which is enough to keep each comic ID once
                // before the batch query. For example, episodes of comics 7, 7 and 9 give [7, 9].
                List<Long> comicIDList = new ArrayList<Long>();

                for ( EpDownloadEntity entity : episodeEntityList ) {
                    if ( !comicIDList.contains(entity.mComicoId) ) {
                        comicIDList.add(entity.mComicoId);
                    }
                }

                // Comics with no row in the returned map are skipped in fillOffline, so their
                // episodes never reach the listener.
                Map<Long, ComicInfo> comicMap = BaseDB.queryComic(comicIDList);

                fillOffline(comicMap, episodeEntityList);

                filterOffline();
            }

            // Posted on every run, even when nothing was downloaded, so the listener always gets a
            // callback.
            postEvent(TASK_TYPE_LOAD_OFFLINE);
        }
    }

    /**
     * Rebuilds the list, keeping an entry only if its comic is not blacklisted, its ID has not
     * been kept already, and it has at least one offline episode. Sorting relies on OfflineComic's
     * own Comparable ordering.
     */
    private void filterOffline() {
        if ( mOfflineComicList != null ) {
            List<OfflineComic> comicList = new ArrayList<OfflineComic>();

            Set<Long> comicIdSet = new HashSet<Long>();

            for ( OfflineComic item : mOfflineComicList ) {
                if ( !BaseCache.comicInBlackList(item.mComicID) && !comicIdSet.contains(item.mComicID) &&
                        item.getOfflineCount() > 0 ) {
                    comicList.add(item);

                    comicIdSet.add(item.mComicID);
                }
            }

            Collections.sort(comicList);

            mOfflineComicList = comicList;
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        if ( event.mEventType == TASK_TYPE_LOAD_OFFLINE && mLis != null ) {
            mLis.onOfflieDataObtain(mOfflineComicList);
        }
    }

    /**
     * Builds one OfflineComic per comic ID, keyed in a LongSparseArray, and appends each episode
     * to its comic's entry. For episodes (7, ep1), (7, ep2) and (9, ep1), with info only for 7,
     * the result is one entry for 7 holding two tasks.
     */
    private void fillOffline(Map<Long, ComicInfo> comicMap, Collection<EpDownloadEntity> episodeEntityList) {
        if ( comicMap != null && episodeEntityList != null && episodeEntityList.size() > 0 ) {
            LongSparseArray<OfflineComic> cache = new LongSparseArray<OfflineComic>();

            for ( EpDownloadEntity episode : episodeEntityList ) {
                ComicInfo comicInfo = comicMap.get(episode.mComicoId);

                if ( comicInfo != null ) {
                    OfflineComic offlineComic = cache.get(episode.mComicoId);

                    if ( offlineComic == null ) {
                        offlineComic = new OfflineComic();
                        offlineComic.mComicID = episode.mComicoId;
                        offlineComic.mComicTitle = comicInfo.comic_title;
                        offlineComic.mPosterURL = comicInfo.comic_cover_url;

                        cache.put(offlineComic.mComicID, offlineComic);
                    }

                    offlineComic.addDownloadTask(episode);
                }
            }

            // mOfflineComicList is replaced only when at least one comic matched; otherwise it
            // keeps its earlier value.
            if ( cache.size() > 0 ) {
                mOfflineComicList = new ArrayList<OfflineComic>();

                int size = cache.size();
                for ( int i = 0; i < size; ++i ) {
                    mOfflineComicList.add(cache.valueAt(i));
                }

            }
        }
    }

    /**
     * Receives the filtered, sorted list on the main thread, or null when nothing was built.
     */
    public interface IOfflineTaskListener {
        void onOfflieDataObtain(List<OfflineComic> comicList);
    }
}
