/*
 * Loads a user's home page for one user id and type on a worker pass. A cached copy from BaseDB is
 * served first, then the page is requested by POST with the cached update times. Cached results
 * are filtered to complete works, with one entry per comic id, and posted as
 * USER_PAGE_CACHE_OBTAINED. The network outcome is posted as USER_PAGE_NET_OBTAINED with a success
 * or failure code and, on success, stored back in the database. doEventMainThread turns those
 * events into listener calls. The nested classes describe the request body, the result fields and
 * item completeness checks.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserHomePageTask extends ComiTaskBase {
    private static final String TAG = "UserHomePageTask";

    public static final int USER_TYPE_NORMAL = 0;
    public static final int USER_TYPE_AUTHOR = 1;
    public static final int USER_TYPE_ACTOR = 2;

    /**
     * Usage values accepted by UserOtherInfo.isIntectInfo. Any other usage string makes an entry
     * incomplete.
     */
    public static final String USER_OTHER_INFO_USAGE_WEIBO = "weibo";
    public static final String USER_OTHER_INFO_USAGE_SINGLE = "single";
    public static final String USER_OTHER_INFO_USAGE_LEVEL = "level";

    /**
     * The only task type doRun handles. Any other value makes doRun post no event, so the listener
     * is never called.
     */
    public static final int USER_TASK_TYPE_PAGE = 1;


    /**
     * Event types posted by doRun and matched in doEventMainThread.
     */
    public static final int USER_PAGE_CACHE_OBTAINED = 501;
    public static final int USER_PAGE_NET_OBTAINED = 502;

    private int mTaskType;
    private int mUserType;
    private long mUserID = 0;

    private UserInfoPageTaskListener mLis = null;

    /**
     * Written by doRun and read by doEventMainThread, so the events carry no payload of their own.
     */
    private UserInfoPageResult mDBResult = null;
    private UserInfoPageResult mNetResult = null;
    /**
     * Sent as stat_info in the request body. It stays null unless setStatInfo is called before the
     * task runs.
     */
    private StatInfo mStatInfo = null;

    public void setStatInfo(StatInfo mStatInfo) {
        this.mStatInfo = mStatInfo;
    }

    public static class UserComicInfo extends ComicInfo {
        public String category;
        public int comic_praise_count;

        /**
         * A null source leaves every field at its default. ext_list is copied as a reference, so
         * the copy and the source share one list.
         */
        public UserComicInfo(UserComicInfo info) {
            if(info != null) {
                comic_id = info.comic_id;
                comic_title = info.comic_title;
                comic_auth = info.comic_auth;
                comic_source = info.comic_source;
                comic_desc = info.comic_desc;
                comic_cover_url = info.comic_cover_url;
                comic_info_update_time = info.comic_info_update_time;
                ep_list_update_time = info.ep_list_update_time;
                update_txt = info.update_txt;
                ext_list_str = info.ext_list_str;
                ext_list = info.ext_list;
                comic_cover_large = info.comic_cover_large;
                comic_auth_id = info.comic_auth_id;
                comic_auth_icon = info.comic_auth_icon;
                notice_icon = info.notice_icon;
                notice = info.notice;
                comic_desc_lite = info.comic_desc_lite;
                rating = info.rating;
                flag = info.flag;
                category = info.category;
                comic_praise_count = info.comic_praise_count;
            }
        }
        @Override
        public boolean isIntectInfo() {
            // Complete means a nonzero comic_id and a non-empty title. filterUserComicInfos drops
            // every entry that fails this.
            return !((comic_id == 0)
                    || TextTool.isEmpty(comic_title));
        }
    }


    public static class UesrInfoPageBody extends ProtocolBody {
        public long user_id;
        public int user_type;
        public long user_info_update_time;
        public long comi_list_update_time;
        public long favor_list_update_time;
        public StatInfo stat_info;

        @Override
        public byte[] getBody() {
            // sign is assigned before the protocol body is built, so serialisation sees the new
            // value.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }


    public static class UserOtherInfo implements IUnProguardComi {
        public UserOtherInfo(String usage, String title, String desc) {
            this.usage = usage;
            this.title = title;
            this.desc = desc;
        }
        public String usage;
        public String title;
        public String desc;

        public boolean isIntectInfo() {
            // All three fields must be non-empty. Weibo entries also need a "|" in desc, single
            // and level entries then pass, and unknown usages fail.
            if(!TextTool.isEmpty(usage)
                    && !TextTool.isEmpty(title)
                    && !TextTool.isEmpty(desc)) {
                switch (usage) {
                    case USER_OTHER_INFO_USAGE_WEIBO:
                        return desc.contains("|");

                    case USER_OTHER_INFO_USAGE_SINGLE:
                    case USER_OTHER_INFO_USAGE_LEVEL:
                        return true;
                    default:
                        break;
                }
            }
            return false;
        }

    }


    public static class UserInfoPageResult extends ProtocolResult {
        /**
         * 答复信息, msg
         */
        public String msg;
        /**
         * 错误码，非0为错误, ret
         */
        public int ret;
        /**
         * 用户名, user_name
         */
        public String user_name;
        /**
         * 用户icon, icon
         */
        public String icon;
        /**
         * 用户头像, avatar
         */
        public String avatar;
        /**
         * 背景图片, background
         */
        public String background;
        /**
         * 用户简短描述, short_desc
         */
        public String short_desc;
        /**
         * 用户介绍, desc
         */
        public String desc;
        /**
         * 用户类别, usertype, {1(作者), 2(声优)}
         */
        public int usertype;
        /**
         * 微博, weibo
         */
        public String weibo;
        /**
         * 性别, gender
         */
        public String gender;
        /**
         * 等级, level
         */
        public int level;
        /**
         * 生日, birthday
         */
        public long birthday;
        /**
         * 用户id, ccid
         */
        public long ccid;
        /**
         * 作品列表, comi_list
         */
        public List<UserComicInfo> comi_list;
        /**
         * 收藏列表, favor_list
         */
        public List<UserComicInfo> favor_list;
        /**
         * 用户信息更新时间, user_info_update_time
         */
        public long user_info_update_time;
        /**
         * 用户作品更新时间, comi_list_update_time
         */
        public long comi_list_update_time;
        /**
         * 用户收藏更新时间, favor_list_update_time
         */
        public long favor_list_update_time;
    }

    public interface UserInfoPageTaskListener {
        void onUserInfoPageObtained(int code, UserInfoPageResult result);
        void onCacheObtained(UserInfoPageResult result);
    }

    /**
     * The listener is read on each event, so it should be set before the task runs.
     */
    public void setUserPageTaskListener(UserInfoPageTaskListener mLis) {
        this.mLis = mLis;
    }

    public UserHomePageTask(int taskType, long userID, int userType) {
        mTaskType = taskType;
        mUserID = userID;
        mUserType = userType;
    }

    @Override
    protected void doRun() {
        if (mTaskType == USER_TASK_TYPE_PAGE) {
            // A zero id skips both cache and network and reports failure at once.
            if(mUserID != 0) {
                mDBResult = BaseDB.queryUserPageInfo(mUserType, mUserID);
                if(mDBResult != null) {
                    // 对DB的结果做过滤
                    mDBResult.comi_list = filterUserComicInfos(mDBResult.comi_list);
                    mDBResult.favor_list = null;
                    postEvent(USER_PAGE_CACHE_OBTAINED);
                }

                UesrInfoPageBody body = new UesrInfoPageBody();
                body.user_id = mUserID;
                body.user_type = mUserType;
                body.stat_info = mStatInfo;
                // Without a cached row, all three update times stay 0.
                if(mDBResult != null) {
                    body.user_info_update_time = mDBResult != null ? mDBResult.user_info_update_time : 0;
                    // The filtered list is null when the cached list was absent, empty or fully
                    // incomplete, and then 0 is sent instead of the cached time.
                    body.comi_list_update_time = (mDBResult.comi_list != null) ? mDBResult.comi_list_update_time : 0;
                    body.favor_list_update_time = 0;
                }
                ProtocolRequest protocol = new ProtocolRequest.Builder<>(
                        BaseConfig.getUserHomePageProtocolURL(),
                        UserInfoPageResult.class)
                        .setMethod(Request.Method.POST)
                        .setProtocolBody(body)
                        .build();

                try {
                    // On a VolleyError mNetResult stays null, which leads to the failure branch
                    // below.
                    mNetResult = (UserInfoPageResult) performVolley(protocol).result;
                } catch (VolleyError volleyError) {
                    ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                    volleyError.printStackTrace();
                }

                if(mNetResult != null && mNetResult.ret == 0) {
                    // 如果本地有记录发现网络没有更新收藏列表则直接使用记录中的收藏列表然后更新数据库
                    if(mNetResult.favor_list_update_time == 0 && mDBResult != null) {
                        mNetResult.favor_list = mDBResult.favor_list;
                        mNetResult.favor_list_update_time = mDBResult.favor_list_update_time;
                    }
                    // The event is posted before the database insert, so the listener may read
                    // mNetResult while it is being stored.
                    postEvent(USER_PAGE_NET_OBTAINED, EVENT_CODE_SUC);
                    BaseDB.insertUserPageInfo(mUserType, mUserID, mNetResult);
                } else {
                    postEvent(USER_PAGE_NET_OBTAINED, EVENT_CODE_FAL);
                }
            } else {
                postEvent(USER_PAGE_NET_OBTAINED, EVENT_CODE_FAL);
            }
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        if(event != null && mLis != null) {
            switch (event.mEventType) {
                case USER_PAGE_NET_OBTAINED:
                    // The listener gets EVENT_CODE_SUC whenever a result object exists.
                    if(mNetResult != null) {
                        mLis.onUserInfoPageObtained(EVENT_CODE_SUC, mNetResult);
                    } else {
                        mLis.onUserInfoPageObtained(EVENT_CODE_FAL, null);
                    }
                    break;
                case USER_PAGE_CACHE_OBTAINED:
                    if(mDBResult != null) {
                        mLis.onCacheObtained(mDBResult);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null for a null or empty list. Otherwise only complete entries are kept, copied,
     * first occurrence per comic_id. For example, ids 5, 0, 5, 7 with titles give copies of 5 and
     * 7.
     */
    private List<UserComicInfo> filterUserComicInfos(List<UserComicInfo> comicInfos) {
        List<UserComicInfo> retInfo = null;
        if(comicInfos != null && comicInfos.size() > 0) {
            retInfo = new ArrayList<>();

            Set<Long> idSet = new HashSet<>();
            for (UserComicInfo info : comicInfos) {
                if (info.isIntectInfo() && !idSet.contains(info.comic_id)) {
                    retInfo.add(new UserComicInfo(info));
                    idSet.add(info.comic_id);
                }
            }
        }

        return retInfo;
    }
}
