/*
 * Builds the home-page recommendation rows for one area_for value, first from the local database
 * and then from a network refresh. doRun runs on the executor's worker thread. It loads the stored
 * areas, converts them and posts a database event. It then sends each stored area's id and
 * update_time in a POST request and merges the response into the stored areas. Finally it converts
 * the merged list, posts a network event and writes the list back with ComiDB.replaceAreas.
 * doEventMainThread hands each posted list to the listener. convertData splits each area into
 * display rows according to its area_type.
 */
package com.fentera.comi.task.business;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.Configs;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.ComiDB;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.model.BaseContent;
import com.fentera.comi.data.model.RecArea;
import com.fentera.comi.data.model.RecRelatedController;
import com.fentera.comi.stat.BaseStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.ui.CategoryInfoColor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeRecTask extends ComiTaskBase {
    private static final String TAG = "HomeRecTask";

    /**
     * These two values are event types. The SHOWCASE_EVENT_CODE constants below reuse 501 and 502,
     * but they travel as the event code, so only the argument position tells them apart.
     */
    public static final int SHOWCASE_DATA_FROM_DB   = 501;
    public static final int SHOWCASE_DATA_FROM_NET  = 502;

    public static final int SHOWCASE_EVENT_CODE_UPDATED = 501;
    public static final int SHOWCASE_EVENT_CODE_OLD     = 502;

    private HomePageTaskListener mLis;
    /**
     * Both lists are written in doRun on the worker thread before the matching postEvent, and read
     * later in doEventMainThread on the main thread.
     */
    private List<RecArea> mResultItemDB = null;
    private List<RecArea> mResultItemNet = null;
    /**
     * The constructor fills area_for and update_hot_comics, and doRun adds area_list before the
     * request is built.
     */
    private final HomePageBody mBody = new HomePageBody();

    public interface HomePageTaskListener {
        void onHomePageDataObtain(int type, int code,  List<RecArea> items);
    }

    /**
     * The listener is set before execute, so it is already in place when the task posts its first
     * event.
     */
    public static void requestHomeRec(int area_for, boolean update_hot_comics, HomePageTaskListener lis) {
        HomeRecTask task = new HomeRecTask(area_for, update_hot_comics);
        task.setListener(lis);
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    private HomeRecTask(int area_for, boolean update_hot_comics) {
        mBody.area_for          = area_for;
        // The flag is sent as an int, 1 for true and 0 for false.
        mBody.update_hot_comics = update_hot_comics ? 1 : 0;
    }

    public void setListener(HomePageTaskListener lis) {
        mLis = lis;
    }

    @Override
    protected void doRun() {
        // The map is keyed by area_id, which lets the merge below find the stored copy of each
        // area that the server returns.
        Map<Long, HomePageArea> origin_areas = ComiDB.loadHomePageArea(mBody.area_for);
        if(null != origin_areas) {
            // 从数据库获取的数据特殊处理转换
            mResultItemDB = this.convertData(mBody.area_for, origin_areas.values());
        }

        // Post event to caller
        this.postEvent(SHOWCASE_DATA_FROM_DB, mResultItemDB == null ? EVENT_CODE_FAL : EVENT_CODE_SUC);

        // With no stored areas, area_list stays null, so the request carries no per-area update
        // times.
        if(null != origin_areas && origin_areas.values().size() > 0 ) {
            // 在这里需要存储复制
            mBody.area_list = new ArrayList<>();
            for (HomePageArea area : origin_areas.values()) {
                HomePageAreaLite lite = new HomePageAreaLite();
                lite.area_id = area.area_id;
                lite.update_time = area.update_time;
                mBody.area_list.add(lite);
            }
        }
        // Doing network request
        ProtocolRequest.Builder<HomePageResult> requestBuilder = new ProtocolRequest.Builder<>(Configs.getHomePageProtocolURL(), HomePageResult.class);
        ProtocolRequest request = requestBuilder.setMethod(Request.Method.POST).setProtocolBody(mBody).build();
        HomePageResult result   = null;
        boolean is_update       = false;
        List<HomePageArea> areas = null;
        // On VolleyError the result stays null, and the rest of doRun still runs: it posts FAL for
        // the network event and calls replaceAreas with a null list.
        try {
            result = (HomePageResult) performVolley(request).result;
        } catch (VolleyError volleyError) {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
            volleyError.printStackTrace();
        }
        if(null != result && null != result.area_list) {
            // With nothing stored, the server list is used as it is, and any non-null area_list
            // counts as an update.
            if(null == origin_areas) {
                areas = result.area_list;
                is_update = true;
            } else {

                // The merged list follows the server's order and holds only areas the server
                // returned, so stored areas missing from the response are dropped from both the
                // result and the write-back.
                areas = new ArrayList<>();
                for (HomePageArea area : result.area_list) {
                    HomePageArea origin_area = origin_areas.get(area.area_id);
                    // An id with no stored copy is new: the server's object is taken whole.
                    if(null == origin_area) {
                        areas.add(area);
                        is_update = true;
                        continue;
                    }
                    // The stored object is patched only when update_time differs. With equal times
                    // the stored copy is kept exactly as it was.
                    if(area.update_time != origin_area.update_time) {
                        is_update = true;
                        origin_area.update_time = area.update_time;
                        // A stored area without info takes the server's info object wholesale.
                        // Otherwise the fields are merged one by one, and a null server info
                        // leaves the stored info alone.
                        if(null == origin_area.area_info) {
                            origin_area.area_info = area.area_info;
                        } else if(null != area.area_info) {
                            // Empty strings and a zero style do not overwrite stored values, but
                            // area_action is always copied, even when it is 0.
                            if(!TextTool.isEmpty(area.area_info.area_poster)) {
                                origin_area.area_info.area_poster = area.area_info.area_poster;
                            }
                            if(!TextTool.isEmpty(area.area_info.area_subtitle)) {
                                origin_area.area_info.area_subtitle = area.area_info.area_subtitle;
                            }
                            if(!TextTool.isEmpty(area.area_info.area_title)) {
                                origin_area.area_info.area_title = area.area_info.area_title;
                            }
                            if(0 != area.area_info.area_style) {
                                origin_area.area_info.area_style = area.area_info.area_style;
                            }
                            origin_area.area_info.area_action = area.area_info.area_action;
                        }
                        // Content is replaced only by a non-null list. Order and type are replaced
                        // only by non-zero values, so a server value of 0 keeps the stored one.
                        if(null != area.area_content) {
                            origin_area.area_content = area.area_content;
                        }
                        if(0X0 != area.area_order) {
                            origin_area.area_order = area.area_order;
                        }
                        if(0X0 != area.area_type) {
                            origin_area.area_type = area.area_type;
                        }
                    }
                    // The stored instance, patched or untouched, goes into the merged list rather
                    // than the server's copy.
                    areas.add(origin_area);
                }
            }

            // Stays null if the merged list is empty, because convertData returns null for an
            // empty collection.
            mResultItemNet = this.convertData(mBody.area_for, areas);
        }

        // Post event to caller
        this.postEvent(SHOWCASE_DATA_FROM_NET, mResultItemNet == null ? EVENT_CODE_FAL : (is_update ? SHOWCASE_EVENT_CODE_UPDATED : SHOWCASE_EVENT_CODE_OLD));

        // Store data
         ComiDB.replaceAreas(mBody.area_for, areas);

        // The network time is reported only when the network path produced a converted list.
        if(null != mResultItemNet && null != result) {
            BaseStat.reportHomepageNetworkTime((int)result.mNetworkTimeMs);
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        // Events are dropped when no listener is set. The event type picks which stored list is
        // passed on, and the event code is forwarded unchanged.
        if(null != mLis) {
            switch (event.mEventType) {
                case SHOWCASE_DATA_FROM_DB:
                    mLis.onHomePageDataObtain(SHOWCASE_DATA_FROM_DB,
                            event.mEventCode,
                            mResultItemDB);
                    break;
                case SHOWCASE_DATA_FROM_NET:
                    mLis.onHomePageDataObtain(SHOWCASE_DATA_FROM_NET,
                            event.mEventCode,
                            mResultItemNet);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null for null or empty input. Otherwise it returns the filtered, order-sorted areas
     * expanded into display rows, followed by one spacer row.
     */
    private List<RecArea> convertData(int area_for, Collection<HomePageArea> origin_data) {
        if(null != origin_data && origin_data.size() > 0) {

            // The collection is copied into a list so that filterHomePageArea can sort it.
            List<HomePageArea> origin_areas = filterHomePageArea(new ArrayList<>(origin_data));
            // 转换数据
            List<RecArea> target_areas = new ArrayList<>();
            // origin is 2 only for area_for 2 and 1 for every other value, and every row built
            // from an area carries it.
            int origin = 1;
            if (area_for == 2) {
                origin = 2;
            }

            for (int i = 0; i < origin_areas.size(); i++) {
                HomePageArea origin_area = origin_areas.get(i);
                switch (origin_area.area_type) {
                    case 6:
                        if(null != origin_area.area_info) {
                            // Types 6, 3, 10 and 13 each start with a style-1 header row, but only
                            // when area_info is present.
                            RecArea area = new RecArea(origin, 1, area_for, origin_area, false);
                            target_areas.add(area);
                        }
                        List<HomePageAreaContent> origin_vposter = RecArea.filterAreaContent(origin_area.area_content);
                        // 竖版海报
                        if(null != origin_vposter) {
                            int _start = 0;
                            RecArea v_poster_area = null;
                            // Vertical posters fill rows of up to three, and each horizontal
                            // poster gets its own row. Trace V1–V4, H, V5: row A (start 0) holds
                            // V1–V3; V4 opens row B (start 3); H becomes row C (start 6); V5 then
                            // joins B, which still has one item. So B ends up holding V4 and V5
                            // while sitting before C in the output.
                            for (HomePageAreaContent content : origin_vposter) {
                                // An empty style is treated as a vertical poster. Any other
                                // unlisted style matches no case, so that content is skipped.
                                if(TextTool.isEmpty(content.content_style)) {
                                    content.content_style = AREA_CONTENT_STYLE_POSTER_V;
                                }
                                switch (content.content_style) {
                                    case AREA_CONTENT_STYLE_POSTER_V:
                                        // A new row opens when there is none yet or the current
                                        // one already holds three. _start then jumps by 3 for the
                                        // next row's index.
                                        if(null == v_poster_area
                                            || (null != v_poster_area.mDataList && v_poster_area.mDataList.size() >= 3)) {
                                            v_poster_area = new RecArea(origin, 3, area_for, origin_area, false);
                                            v_poster_area.mIndexStart = _start;
                                            _start += 3;
                                            target_areas.add(v_poster_area);
                                        }
                                        RecArea.AreaContent c = new RecArea.AreaContent(content);
                                        choiceColor(c);
                                        v_poster_area.mDataList.add(c);
                                        break;
                                    case AREA_CONTENT_STYLE_POSTER_H_L:
                                        // Each wide poster is a single-item style-5 row and
                                        // advances the running index by one.
                                        RecArea h_poster_area = new RecArea(origin, 5, area_for, origin_area, false);
                                        RecArea.AreaContent ch = new RecArea.AreaContent(content);
                                        choiceColor(ch);
                                        h_poster_area.mDataList.add(ch);
                                        h_poster_area.mIndexStart = _start;
                                        _start++;
                                        target_areas.add(h_poster_area);
                                        break;
                                }
                            }
                        }


                        break;
                    case 3:
                        if(null != origin_area.area_info) {
                            RecArea area = new RecArea(origin, 1, area_for, origin_area, false);
                            target_areas.add(area);
                        }
                        List<HomePageAreaContent> origin_hposter_s = RecArea.filterAreaContent(origin_area.area_content);
                        // 横版海报 小图
                        if(null != origin_hposter_s) {
                            RecArea h_area = null;
                            int start = 0;
                            // Each even index opens a new style-2 row, giving pairs. For 5 items
                            // the rows are [0,1], [2,3] and [4], with mIndexStart 0, 2 and 4. No
                            // colour is assigned in this type.
                            for (int j = 0; j < origin_hposter_s.size(); j++) {
                                HomePageAreaContent content = origin_hposter_s.get(j);
                                if(j % 2 == 0) {
                                    h_area = new RecArea(origin, 2, area_for, origin_area, false);
                                    h_area.mIndexStart = start;
                                    start += 2;
                                    target_areas.add(h_area);
                                }
                                // h_area is always set by this point, because j = 0 opens the
                                // first row.
                                if(null != h_area) {
                                    h_area.mDataList.add(new RecArea.AreaContent(content));
                                }
                            }
                        }
                        break;
                    case 1:
                        // The whole area becomes one style-0 row, passing true as the last
                        // argument, and its content is not split.
                        target_areas.add(new RecArea(origin, 0, area_for, origin_area, true));
                        break;
                    case 10:
                        if(null != origin_area.area_info) {
                            RecArea area = new RecArea(origin, 1, area_for, origin_area, false);
                            target_areas.add(area);
                        }
                        List<HomePageAreaContent> origin_single = RecArea.filterAreaContent(origin_area.area_content);
                        // 每个内容单独一行, 序号从1开始
                        if(null != origin_single) {
                            int index = 1;
                            // Each item gets its own style-4 row and is numbered 1, 2, 3 and so on
                            // through mIndex.
                            for (HomePageAreaContent content : origin_single) {
                                RecArea single_area = new RecArea(origin, 4, area_for, origin_area, false);
                                RecArea.AreaContent c = new RecArea.AreaContent(content);
                                c.mIndex = index;
                                choiceColor(c);
                                single_area.mDataList.add(c);
                                target_areas.add(single_area);
                                index++;
                            }
                        }
                        break;
                    case 11:
                        List<HomePageAreaContent> origin_grid_recommends = RecArea.filterAreaContent(origin_area.area_content);
                        if(null != origin_grid_recommends) {
                            // The whole area becomes one style-9 grid. It is added even if every
                            // item is filtered out.
                            RecArea area = new RecArea(origin, 9, area_for, origin_area, false);
                            for (int j = 0; j < origin_grid_recommends.size(); j++) {
                                RecArea.AreaContent c = new RecArea.AreaContent(origin_grid_recommends.get(j));
                                // Items with action types 15, 16 and 17 are always dropped. Type
                                // 21 is dropped unless AppInfo.SUPPORT_ANIME is true.
                                if((AppInfo.SUPPORT_ANIME || 21 != c.getActionType())
                                    && 15 != c.getActionType()
                                    && 17 != c.getActionType()
                                    && 16 != c.getActionType())
                                {
                                    area.mDataList.add(c);
                                }
                            }
                            target_areas.add(area);
                        }
                        break;
                    case 13:
                        if(null != origin_area.area_info) {
                            RecArea area = new RecArea(origin, 1, area_for, origin_area, false);
                            target_areas.add(area);
                        }
                        List<HomePageAreaContent> origin_pair = RecArea.filterAreaContent(origin_area.area_content);
                        // 每行两个数据
                        if(null != origin_pair) {
                            RecArea pair_area = null;
                            int start = 0;
                            for (int j = 0; j < origin_pair.size(); j++) {
                                HomePageAreaContent content = origin_pair.get(j);
                                // Pairs rows the same way as type 3, but uses style 7 and assigns
                                // a category colour to each item.
                                if(j % 2 == 0) {
                                    pair_area = new RecArea(origin, 7, area_for, origin_area, false);
                                    pair_area.mIndexStart = start;
                                    start += 2;
                                    target_areas.add(pair_area);
                                }
                                if(null != pair_area) {
                                    RecArea.AreaContent c = new RecArea.AreaContent(content);
                                    choiceColor(c);
                                    pair_area.mDataList.add(c);
                                }
                            }
                        }
                        break;
                    case 14:
                        List<HomePageAreaContent> origin_related_recommends = RecArea.filterAreaContent(origin_area.area_content);
                        if(null != origin_related_recommends) {
                            // Both values stay 0 when the area has no info.
                            int max_content = 0;
                            int related_rec_shuffle = 0;
                            if(null != origin_area.area_info) {
                                max_content         = origin_area.area_info.max_content;
                                related_rec_shuffle = origin_area.area_info.related_rec_shuffle;
                            }

                            RecRelatedController controller = null;
                            if(origin_related_recommends.size() > 0) {
                                List<RecArea.AreaContent> c_list = new ArrayList<>();
                                for (HomePageAreaContent c : origin_related_recommends) {
                                    RecArea.AreaContent content = new RecArea.AreaContent(c);
                                    c_list.add(content);
                                }
                                controller = new RecRelatedController();
                                controller.updateData(max_content, related_rec_shuffle, c_list);
                            }
                            if(null != controller) {
                                RecArea area = null;
                                int num = 3;
                                // The rows share one controller, each showing up to three items.
                                // Example: maxShow() = 7 gives two full rows (index 0 is marked
                                // isFirst) and one remainder row with mMaxContent 1.
                                for (int index = 0; index < controller.maxShow() / num; index++) {
                                    area = new RecArea(origin, 8, area_for);
                                    area.mRecController = controller;
                                    // 每行三个数据
                                    area.mMaxContent    = num;
                                    area.mReckey        = controller;
                                    area.isFirst = (index == 0);
                                    target_areas.add(area);
                                }
                                // The remainder row never gets isFirst, even when it is the only
                                // row, as it is when maxShow() is 1 or 2.
                                if(controller.maxShow() % num > 0) {
                                    // 非3的整数倍
                                    area = new RecArea(origin, 8, area_for);
                                    area.mRecController = controller;
                                    area.mMaxContent = controller.maxShow() % num;
                                    area.mReckey = controller;
                                    target_areas.add(area);
                                }
                                // area holds the last row created. It is null only when maxShow()
                                // is 0, in which case no row is marked isLast.
                                if(null != area) {
                                    area.isLast = true;
                                }
                                // A trailing clickable row is added whenever a controller exists.
                                // It has a fixed origin of 3 and area_for of 0, shares the
                                // controller as its key, and carries the area title and the change
                                // action.
                                RecArea area2 = new RecArea(3, 10, 0);
                                area2.mReckey = controller;
                                area2.mAreaTitle = null == origin_area.area_info ? null : origin_area.area_info.area_title;
                                area2.mAreaAction = BaseData.AREA_ACTION_CHANGE;
                                area2.mClickAble = true;
                                target_areas.add(area2);
                            }

                        }
                        break;
                    default:
                        break;
                }
            }

            // 最后添加一个间隔区域
            target_areas.add(new RecArea(origin, 6, area_for));

            return target_areas;
        }
        return null;
    }

    /**
     * These are matched against content_style in the type-6 branch, and an empty style is set to
     * POSTER_V.
     */
    public static final String AREA_CONTENT_STYLE_POSTER_V  = "poster_v";
    public static final String AREA_CONTENT_STYLE_POSTER_H_L  = "poster_h_l";

    /**
     * Colours come from the item's category. Only types 6, 10 and 13 call this.
     */
    private void choiceColor(RecArea.AreaContent content) {
        content.mColor = CategoryInfoColor.getColorOfCategory(content.mCategory, true);
    }

    /**
     * Keeps areas whose type passes isValidArea and whose content is non-empty, keeping the first
     * such area for each id. An id is recorded only when its area is kept, so an empty duplicate
     * does not block a later one with content. The list is then sorted by ascending area_order,
     * and because the sort is stable, ties keep their input order.
     */
    private List<HomePageArea> filterHomePageArea(List<HomePageArea> origin_areas) {
        List<HomePageArea> target_areas = null;
        if(null != origin_areas) {
            target_areas = new ArrayList<>();

            Set<Long> set = new HashSet<>();
            for (HomePageArea origin_area : origin_areas) {
                if(BaseData.isValidArea(origin_area.area_type)
                    && !set.contains(origin_area.area_id)) {

                    if(null != origin_area.area_content && origin_area.area_content.size() > 0) {
                        target_areas.add(origin_area);
                        set.add(origin_area.area_id);
                    }
                }
            }
            // 排序一下
            Collections.sort(target_areas);
        }
        return target_areas;
    }

    /*****************************************************************************************************************
     * Inner class
     *****************************************************************************************************************/
    private class HomePageAreaLite implements IUnProguardComi {
        /**
         * One entry per stored area is sent, giving its id and stored update_time.
         */
        public long area_id;
        public long update_time;
    }

    private class HomePageBody extends ProtocolBody {
        public int					area_for;
        public int                   update_hot_comics;
        public List<HomePageAreaLite>    area_list;

        @Override
        public byte[] getBody() {
            // sign is set before serialisation so that it is part of the body.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    private class HomePageResult extends ProtocolResult {
        public int                   ret;
        public String               msg;
        /**
         * A null list, or a failed request, leaves the network result null and produces a FAL
         * event.
         */
        public List<HomePageArea>	    area_list;
    }

    public static class HomePageArea implements Comparable<HomePageArea>, IUnProguardComi {
        public long                          area_id;
        public int                           area_type;
        public int                           area_order;
        public long                          update_time;
        public HomePageAreaInfo				area_info;
        public List<HomePageAreaContent>		area_content;

        @Override
        public int compareTo(@NonNull HomePageArea o) {
            // Orders areas by ascending area_order, and equal orders compare as 0.
            int ret = 0;
            if(this.area_order == o.area_order) {
                ret = 0;
            } else if(this.area_order < o.area_order) {
                ret = -1;
            } else {
                ret = 1;
            }
            return ret;
        }
    }

    public static class HomePageAreaInfo implements IUnProguardComi {
        public String		area_title;
        public int			area_style;
        public String		area_subtitle;
        public String		area_poster;
        public int			area_action;

        public int			max_content;
        // 默认为0
        public int          related_rec_shuffle = 0;
    }

    public static class HomePageAreaContent extends BaseContent {
        public String		    content_rating;
        public String		    content_style;
        public int              comment_count;
        public int              praise_count;
        public String           update;
        public long             update_time;
        public String           third_title;
        public int              algorithm_type;     // 算法类型

        /**
         * A null source leaves these fields at their defaults, after passing null to the
         * superclass constructor.
         */
        public HomePageAreaContent(HomePageAreaContent content) {
            super(content);
            if(null != content) {
                this.content_rating     = content.content_rating;
                this.content_style      = content.content_style;
                this.comment_count      = content.comment_count;
                this.praise_count       = content.praise_count;
                this.update             = content.update;
                this.update_time        = content.update_time;
                this.third_title        = content.third_title;
                this.algorithm_type     = content.algorithm_type;
            }
        }
    }
}
