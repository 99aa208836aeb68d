/*
 * Fetches episode details for a batch of comic and anime episode keys from the server in one
 * request, stores the returned episodes through BaseDB, and hands them to a listener on the main
 * thread. The static requestEpisodeInfos builds a task and queues it on the default executor.
 * doRun sends the request off the main thread, fills the two maps, and posts a single success or
 * failure event. doEventMainThread then passes those same maps to the listener, so the maps are
 * written in doRun and read only after its event is posted.
 */
package com.fentera.comi.task.business;

import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.model.AnimeEpisode;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description:         根据comic_id&ep_id列表获取分集相关的信息</p>
 */
public class EpisodeListTask extends ComiTaskBase
{
    private static final String TAG = "EpisodeListTask";

    /**
     * Either key list may be null or empty; the request is skipped only when both are.
     */
    private final List<ComicEpisode.Key> mComicKeys;
    private final List<AnimeEpisode.Key> mAnimeKeys;
    private final IEpisodeListTaskListener mLis;

    /**
     * Entries are added only for lists that BaseDB stored successfully, keyed by each episode's
     * own key(), so duplicate keys keep the last episode.
     */
    private final Map<ComicEpisode.Key, ComicEpisode> mComicEpisodes = new HashMap<>();
    private final Map<AnimeEpisode.Key, AnimeEpisode> mAnimeEpisodes = new HashMap<>();

    public interface IEpisodeListTaskListener
    {
        void onEpisodeListObtain(boolean succeeded,
                                 @NonNull Map<ComicEpisode.Key, ComicEpisode> comicEpisodes,
                                 @NonNull Map<AnimeEpisode.Key, AnimeEpisode> animeEpisodes);
    }

    /**
     * Returns at once; the listener is called later on the main thread.
     */
    public static void requestEpisodeInfos(List<ComicEpisode.Key> comicKeys,
                                           List<AnimeEpisode.Key> animeKeys,
                                           IEpisodeListTaskListener listener)
    {
        EpisodeListTask task = new EpisodeListTask(comicKeys, animeKeys, listener);
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    private EpisodeListTask(List<ComicEpisode.Key> comicKeys,
                            List<AnimeEpisode.Key> animeKeys,
                            IEpisodeListTaskListener lis)
    {
        mComicKeys = comicKeys;
        mAnimeKeys = animeKeys;
        mLis = lis;
    }

    @Override
    protected void doRun()
    {
        // Set when at least one returned list is stored; e.g. comics stored but anime storage
        // failing still counts as success, with only the comic map filled.
        boolean sucess = false;
        if ((mComicKeys != null && mComicKeys.size() > 0) ||
            (mAnimeKeys != null && mAnimeKeys.size() > 0))
        {
            EpisodeListBody body = new EpisodeListBody();
            body.comicid_epid_list = mComicKeys;
            body.animeid_epid_list = mAnimeKeys;

            ProtocolRequest request = new ProtocolRequest
                    .Builder<>(BaseConfig.getEpisodeListProtocolURL(), EpisodeListResult.class)
                    .setMethod(1)
                    .setProtocolBody(body)
                    .build();

            EpisodeListResult result = null;
            try
            {
                // A VolleyError leaves result null, which falls through to the failure event
                // below.
                result = (EpisodeListResult) performVolley(request).result;
            }
            catch (VolleyError e)
            {
                ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                e.printStackTrace();
            }

            // ret 0 means the server accepted the request; otherwise nothing is stored.
            if (result != null && result.ret == 0)
            {
                if (result.ep_list != null && result.ep_list.size() > 0)
                {
                    // Episodes reach the maps only after a successful database insert, so the
                    // listener never receives data that was not cached.
                    if (BaseDB.insertComicEpisodes(result.ep_list))
                    {
                        sucess = true;
                        for (ComicEpisode episode : result.ep_list)
                        {
                            if (episode != null)
                            {
                                mComicEpisodes.put(episode.key(), episode);
                            }
                        }
                    }
                }

                if (result.anime_ep_list != null && result.anime_ep_list.size() > 0)
                {
                    if (BaseDB.insertAnimeEpisodes(result.anime_ep_list))
                    {
                        sucess = true;
                        for (AnimeEpisode episode : result.anime_ep_list)
                        {
                            if (episode != null)
                            {
                                mAnimeEpisodes.put(episode.key(), episode);
                            }
                        }
                    }
                }

                // Exactly one event is posted per run: success here, or failure below when nothing
                // was stored, including when ret is 0 but both lists are empty.
                if (sucess)
                {
                    postEvent(500, EVENT_CODE_SUC);
                }
            }
        }

        if (!sucess)
        {
            postEvent(500, EVENT_CODE_FAL);
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        // Only the event code is checked, not the event type; succeeded is true only for
        // EVENT_CODE_SUC.
        if (event != null && mLis != null)
        {
            mLis.onEpisodeListObtain(event.mEventCode == EVENT_CODE_SUC, mComicEpisodes, mAnimeEpisodes);
        }
    }


    /**
     * Serialized by ComiParser as the request body; the sign is recomputed from the base sign each
     * time getBody is called.
     */
    private class EpisodeListBody extends ProtocolBody
    {
        public List<ComicEpisode.Key> comicid_epid_list;                    // 使用comic_id&ep_id方式获取分集信息的comic_id列表
        public List<AnimeEpisode.Key> animeid_epid_list;                    // 使用anime_id&ep_id方式获取分集信息的anime_id列表

        @Override
        public byte[] getBody() {
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * Response shape parsed by the protocol layer; either episode list may be absent.
     */
    private class EpisodeListResult extends ProtocolResult
    {
        public int ret;                                                     // 错误码，0表示正常
        public String msg;                                                  // 错误码说明
        public List<ComicEpisode> ep_list;                                  // 使用comic_id&ep_id方式获取的分集信息列表
        public List<AnimeEpisode> anime_ep_list;                            // 使用anime_id&ep_id方式获取的分集信息列表
    }
}
