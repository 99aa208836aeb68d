/*
 * Defines the request body for event reports: an event name string plus a generic params object
 * whose type varies by event, with nested classes giving the field layout for each kind of event.
 * EventReportTask fills event_name and params and hands the body to a protocol request built from
 * it. getBody first signs the body, then passes the whole object, params included, to ComiParser
 * for serialization. LabelGuideOperation can also be read back from the local JSON store.
 */
package com.fentera.comi.stat;

import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.List;

/**
 * T is the type of params; nothing here ties a given event name to a given params class, so
 * pairing them, such as EVENT_NAME_VIP_PAID with ParamVipPaid, is left to the caller.
 */
public class EventReportBody <T> extends ProtocolBody {

    /**
     * These values are sent as event_name and also feed the signature in getBody. Some values
     * differ from their constant names: EVENT_NAME_EGG_REWARD_RECEIVE sends read_reward_receive,
     * and EVENT_NAME_VIDEO_PLAY_END sends video_ep_played.
     */
    public static final String EVENT_NAME_KUBI_CHARGE               = "kubi_charge";
    public static final String EVENT_NAME_VIP_PAID                  = "vip_paid";
    public static final String EVENT_NAME_COMIC_SHARE               = "comic_share";
    public static final String EVENT_NAME_DOWNLOAD_USE              = "download_use";
    public static final String EVENT_NAME_READ_RESULT               = "read_result";
    public static final String EVENT_NAME_GAME_PACKAGE              = "game_package";
    public static final String EVENT_NAME_EGG_REWARD_RECEIVE        = "read_reward_receive";
    public static final String EVENT_NAME_VIDEO_PLAY_END            = "video_ep_played";
    public static final String EVENT_NAME_LABEL_GUIDE_OPERATION     = "userlabel_guide";

    @Override
    public byte[] getBody() {
        // The sign is the protocol MD5 of the base signature, the event name and a fixed suffix,
        // joined by semicolons. It is computed here so it reflects the event_name set by then; a
        // null event_name is concatenated as the text null. It is assigned before serializing so
        // the serializer sees the fresh value.
        sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + event_name + ";" + "fentera");
        return ComiParser.toProtocolRequestBody(this);
    }

    public static class ParamKubiCharge implements IUnProguardComi {

        /**
         * charge_type takes one of these codes, from 0 to 4.
         */
        public static final int CHARGE_TYPE_MINE        = 0;
        public static final int CHARGE_TYPE_COMIC       = 1;
        public static final int CHARGE_TYPE_POST_BUY    = 2;
        public static final int CHARGE_TYPE_POST_REWARD = 3;
        public static final int CHARGE_TYPE_THEME       = 4;

        public String card_id;
        public int charge_type;
        public String source_info;
    }

    public static class ParamVipPaid implements IUnProguardComi {
        public long comic_id;
        public long ep_id;
    }

    public static class ParamComiShare implements IUnProguardComi {
        public String platform;
        public long comic_id;
        public long ep_id;
        public String comic_title;
        public String ep_title;
    }

    public static class ParamDownloadUse implements IUnProguardComi {
        public long comic_id;
        public int ep_count;
        public String from;
    }

    public static class ParamReadResult implements IUnProguardComi {

        /**
         * read_finish takes one of these two codes; a field left unset stays 0, which matches
         * neither.
         */
        public static final int READ_FINISHED = 1;
        public static final int READ_UNFINISHED = 2;

        public long comic_id;
        public long ep_id;
        public long frame_id;
        public int read_finish;
        /* 阅读统计信息 */
        public StatInfo stat_info;
    }

    public static class GameCenterAction implements IUnProguardComi {
        /**
         * Values for the action field.
         */
        public static final String ACTION_DOWNLOAD      = "download";
        public static final String ACTION_INSTALLED     = "installed";

        public long ct;
        public String cctoken;
        public String event_sign;
        public String action;
        public String package_name;
        public int version_code;
    }

    public static class ReadRewardReceive implements IUnProguardComi {
        public long reward_id;
    }

    /**
     * Carried inside VideoPlayEpEnd as error_info.
     */
    public static class VideoPlayErrorInfo implements IUnProguardComi {
        public String rom_version;
        public String device_model;
        public int error_code;
    }

    public static class VideoPlayEpEnd implements IUnProguardComi {

        /**
         * Values for end_type; the END_STATUS values below are for end_status.
         */
        public static final String END_TYPE_CHANGE_EP = "change_ep";    // 切集结束播放
        public static final String END_TYPE_PAGE_EXIT = "exit";         //页面退出结束播放

        public static final String END_STATUS_ADLOADING = "start_loading"; //广告加载中
        public static final String END_STATUS_AD = "ad";                    // 播放广告结束播放
        public static final String END_STATUS_PLAYING = "playing";           // 正常播放结束播放
        public static final String END_STATUS_ERROR = "error";              //播放出错结束播放

        public long anime_id;
        public long ep_id;
        public long duration;
        public long played_time;
        public String end_type;
        public String end_status;
        public VideoPlayErrorInfo error_info;
    }

    /**
     * Both fields are set by EventReportTask's constructor, and event_name also enters the
     * signature.
     */
    public String event_name;
    public T params;

    public static class LabelGuideOperation implements IUnProguardComi {
        public static final String OPERATE_CLOSE = "close";
        public static final String OPERATE_ENTER = "enter";
        public static final String MALE = "male";
        public static final String FEMALE = "female";
        public static final String FROM_STARTUP_TIP = "startup_tip";
        public static final String FROM_BOOKCASE_FAVORITE = "bookcase_fav";

        public String operate_type;
        public String from;
        public String gender;
        public List<Long> label_ids;
        public List<Long> comic_ids;

        /**
         * Returns the guide record saved as JSON in the local store. When the stored content is
         * empty or missing it returns null without parsing; otherwise parsing is left to
         * ComiParser.
         */
        public static LabelGuideOperation queryFromDB() {
            LabelGuideOperation guideOperation = null;
            // 10: stored label guide operation record
            String content = BaseDB.loadJsonContent(10);
            if (!TextTool.isEmpty(content)) {
                guideOperation = ComiParser.fromJson(content, LabelGuideOperation.class);
            }
            return guideOperation;
        }
    }
}
