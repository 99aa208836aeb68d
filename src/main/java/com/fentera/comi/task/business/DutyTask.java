/*
 * Runs three kinds of background requests to the duty service: fetch the duty list, report one
 * duty, and fetch the wealth detail. Each static entry point builds a DutyTask holding one action
 * code and hands it to the default executor. doRun switches on that code, makes a blocking Volley
 * POST, keeps the parsed result in an instance field and posts event 499 or 498. doEventMainThread
 * then reads those same fields, merges list and report results into the static sCurrentDutyResult
 * cache, and calls the listener. The static getters answer from that shared cache, so they give
 * null or false until a duty list has been stored.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.event.DutyEvent;
import com.fentera.comi.event.EventCenter;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 任务异步执行
 */
public class DutyTask extends ComiTaskBase {
    private final static String TAG = "DutyTask";


    /**
     * 拉取任务列表的ACTION
     */
    private final static int TASK_ACTION_DUTY_LIST = 1;
    /**
     * 汇报任务的ACTION
     */
    private final static int TASK_ACTION_REPORT_DUTY = 2;
    /**
     * 拉取财富明细的ACTION
     */
    private final static int TASK_ACTION_WEALTH_DETAIL = 3;


    /**
     * Every report task gets this tag, not only check-in reports, so while the executor still
     * finds a task with it, any further report of any type is dropped.
     */
    private final static String TASK_TAG_REPORTCHECKIN = "checkin_report";

    /**
     * 当前服务器返回的最新结果
     */
    private static MineDutyResult sCurrentDutyResult = null;


    /**
     * 汇报任务是否为签到汇报
     */
    private static boolean sIsReportCheckin = false;

    /**
     * 汇报任务信息
     */
    private ReportDutyDataBody mReportBody;

    /**
     * 汇报结果
     */
    private ReportDutyDataResult mDutyReportResult;

    /**
     * 任务列表的结果
     */
    private MineDutyResult mTaskResult;

    /**
     * 明细结果
     */
    private MineWealthDetailResult mWealthDetailResult;
    /**
     * 当前处理的任务
     */
    private int mTaskAction = 0;

    /**
     * Optional. Each callback site checks it for null, and every callback is made from
     * doEventMainThread, never from doRun.
     */
    private DutyTaskListener mListener;
    /**
     * 用户登录Key
     */
    private String mCCPwd;

    /**
     * 获取当前任务查询结果
     * @return
     */
    public static MineDutyResult getCurrentTaskResult() {
        // Returns the shared cached object itself, so a caller holding it later sees in-place
        // changes from list refreshes and report merges.
        return sCurrentDutyResult;
    }

    /**
     * 清空任务结果
     */
    public static void setCurrentTaskResultEmpty() {
        // After clearing, a failed list fetch posts 498 instead of falling back to the cache, and
        // all three entry-visibility getters return false.
        sCurrentDutyResult = null;
    }

    /**
     * 汇报服务器任务
     * @param dutyId
     * @param dutyType
     * @param lis
     */
    public static void reportDutyData(long dutyId, String dutyType, String ccpwd, DutyTaskListener lis) {
        // A dropped report returns silently: the listener is never called and sIsReportCheckin is
        // left unchanged.
        if (ComiTaskExecutor.defaultExecutor().findTaskByTag(TASK_TAG_REPORTCHECKIN) != null) {
            return ;
        }

        // 是否为签到汇报
        if (TextTool.isSame(dutyType, MineDutyResult.DutyItem.TYPE_CHECKIN)) {
            // Only set to true here; doReportDuty clears it once a check-in request finishes,
            // whether it succeeded or failed.
            sIsReportCheckin = true;
        }
        DutyTask dt = new DutyTask(TASK_ACTION_REPORT_DUTY);
        dt.mCCPwd = ccpwd;
        dt.setListener(lis);
        dt.setReportData(dutyId, dutyType);
        // The tag is what lets the findTaskByTag check above find this task while it is pending.
        dt.setTag(TASK_TAG_REPORTCHECKIN);
        ComiTaskExecutor.defaultExecutor().execute(dt);
    }

    /**
     * 拉取服务器任务列表，包含任务完成状态
     * @param lis
     */
    public static void queryDutyList(String ccpwd, DutyTaskListener lis) {
        // Not deduplicated: concurrent list queries each write the shared cache when their own
        // results reach the main thread.
        DutyTask dt = new DutyTask(TASK_ACTION_DUTY_LIST);
        dt.mCCPwd = ccpwd;
        dt.setListener(lis);
        ComiTaskExecutor.defaultExecutor().execute(dt);
    }

    /**
     * 拉取财富明细
     * @param lis
     */
    public static void queryWealtDetail(String ccpwd, DutyTaskListener lis) {
        DutyTask dt = new DutyTask(TASK_ACTION_WEALTH_DETAIL);
        dt.mCCPwd = ccpwd;
        dt.setListener(lis);
        ComiTaskExecutor.defaultExecutor().execute(dt);
    }

    /**
     * 根据任务类型获取任务
     * @param type
     * @return
     */
    public static MineDutyResult.DutyItem getDutyItemByType(String type) {
        // Returns null when no list is cached or no item has the type. With duplicate types the
        // first match in list order wins.
        if (sCurrentDutyResult == null || sCurrentDutyResult.duty_list == null) {
            return null;
        }

        MineDutyResult.DutyItem retItem = null;
        for (MineDutyResult.DutyItem lItem : sCurrentDutyResult.duty_list) {
            if (lItem != null && TextTool.isSame(type, lItem.duty_type)) {
                retItem = lItem;
                break;
            }
        }

        return retItem;
    }

    /**
     * 当前汇报任务是否为签到汇报
     * @return
     */
    public static boolean isReportCheckin() {
        return sIsReportCheckin;
    }

    public static boolean isShowRechargeEntrace() {
        // With no cache, this and the two getters below return false, so the entries count as
        // hidden.
        return sCurrentDutyResult != null && !sCurrentDutyResult.is_hide_charge;
    }

    public static boolean isShowVipEntrace() {
        return sCurrentDutyResult != null && !sCurrentDutyResult.is_hide_vip;
    }

    public static boolean isShowMallEntrace() {
        return sCurrentDutyResult != null && !sCurrentDutyResult.is_hide_exchange_extrance;
    }

    /**
     * 构造函数
     * @param action
     */
    private DutyTask(int action) {
        // The action picks the branch in both doRun and doEventMainThread. The constructor is
        // private, so only the three static entry points create tasks, each with one of the three
        // action constants.
        mTaskAction = action;
    }

    public void setListener(DutyTaskListener lis) {
        mListener = lis;
    }

    @Override
    protected void doRun() {
        // Runs on the executor. Each branch only fills an instance field and posts an event, and
        // the main-thread handler reads that field afterwards.
        switch (mTaskAction) {
            case TASK_ACTION_DUTY_LIST:
                doDutyList();
                break;

            case TASK_ACTION_REPORT_DUTY:
                doReportDuty();
                break;
            case TASK_ACTION_WEALTH_DETAIL:
                doWealthDetail();
                break;
        }
    }

    private void setReportData(long dutyId, String dutyType) {
        mReportBody = new ReportDutyDataBody();
        mReportBody.duty_id = dutyId;
        mReportBody.duty_type = dutyType;
    }
    /**
     * 拉取任务列表
     */
    private void doDutyList() {
        // 拉取任务列表
        String taskUrl = BaseConfig.getDutyListProtoclURL();
        // The body carries only the login key; getBody adds the signature when the request is
        // serialized.
        MineDutyBody tBody = new MineDutyBody();
        tBody.ccpwd = mCCPwd;
        ProtocolRequest request = new ProtocolRequest.Builder<MineDutyResult>(taskUrl, MineDutyResult.class)
                .setMethod(Request.Method.POST)
                .setProtocolBody(tBody)
                .build();

        Response<MineDutyResult> response = null;
        try {
            // A VolleyError is logged and leaves response null, which falls into the failure
            // branch below.
            response = performVolley(request);
        } catch (VolleyError error) {
            ComiLog.logError(TAG, "volley error");
            error.printStackTrace();
        }

        // Success needs both a parsed result and ret == 0; any other ret counts as a failure.
        if (response != null && response.result != null && response.result.ret == 0) {

            // 过滤任务
            if (null != response.result.duty_list) {
                // Builds a new list that replaces the server list, dropping entries with an empty
                // type, share duties when sharing is unsupported, finished app-store rating
                // duties, and hidden ones. Example: the server sends checkin, a finished
                // appstore_score and appshare while SUPPORT_SHARE is false, and only checkin is
                // kept.
                List<MineDutyResult.DutyItem> itemList = new ArrayList<MineDutyResult.DutyItem>();
                for (MineDutyResult.DutyItem tmpItem : response.result.duty_list) {
                    if (TextTool.isEmpty(tmpItem.duty_type)) {
                        // 忽略掉错误任务类型
                        continue;
                    }

                    if (TextTool.isSame(tmpItem.duty_type, MineDutyResult.DutyItem.TYPE_APPSHARE)
                            && !AppInfo.SUPPORT_SHARE) {
                        // 忽略掉分享
                        continue;
                    }

                    if (TextTool.isSame(tmpItem.duty_type, MineDutyResult.DutyItem.TYPE_APPSTORE)
                            && TextTool.isSame(tmpItem.status, MineDutyResult.DutyItem.STATUS_FINISHED)) {
                        // 忽略掉已经完成的评论任务
                        continue;
                    }

                    if (0 != tmpItem.is_hiden) {
                        // 忽略掉隐藏的任务
                        continue;
                    }

                    itemList.add(tmpItem);
                }
                response.result.duty_list = itemList;
            }

            // 返回了数据
            mTaskResult = response.result;
            // Taken from the parsed result and narrowed to int for the statistics call.
            long networkTime = response.result.mNetworkTimeMs;

            // 499 表示成功
            postEvent(499, 499);

            BaseStat.reportDutyNetworkTime((int)networkTime);
        } else {
            // On failure mTaskResult stays null, so the cache is left untouched. If a cache
            // exists, 499 is still posted and the listener gets onGetDutySucess with the previous
            // list.
            if (sCurrentDutyResult != null) {
                // 缓存中有数据
                postEvent(499, 499);
            } else {
                // 缓存中没有数据，498 表示失败
                postEvent(498, 498);
            }
        }
    }

    /**
     * 汇报任务
     */
    private void doReportDuty() {
        if (mReportBody == null) {
            ComiLog.logError(TAG, "mReportBody is null");
        }

        // The login key is attached here rather than in setReportData, so the body's other fields
        // are fixed before the task runs.
        mReportBody.ccpwd = mCCPwd;

        String taskUrl = BaseConfig.getDutyReportProtocolURL();
        ProtocolRequest request = new ProtocolRequest.Builder<ReportDutyDataResult>(taskUrl, ReportDutyDataResult.class)
                .setMethod(Request.Method.POST)
                .setProtocolBody(mReportBody)
                .build();

        Response<ReportDutyDataResult> response = null;
        try {
            response = performVolley(request);
        } catch (VolleyError error) {
            ComiLog.logError(TAG, "volley error");
            error.printStackTrace();
        }

        // 签到状态默认恢复
        if (TextTool.isSame(mReportBody.duty_type, MineDutyResult.DutyItem.TYPE_CHECKIN)) {
            // Cleared before the outcome is checked, so the flag drops on network failure and on
            // rejection alike.
            sIsReportCheckin = false;
        }

        // ret == 0 only means the request was accepted. Whether the duty was credited is decided
        // on the main thread from duty_result.
        if (response != null && response.result != null && response.result.ret == 0) {
            mDutyReportResult = response.result;
            postEvent(499, 499);
        } else {
            postEvent(498, 498);
        }
    }

    /**
     * 拉取财富明细
     */
    private void doWealthDetail() {
        // 拉取财富明细
        String taskUrl = BaseConfig.getWealthListProtocolURL();
        MineWealthDetailBody tBody = new MineWealthDetailBody();
        tBody.ccpwd = mCCPwd;
        ProtocolRequest request = new ProtocolRequest.Builder<MineWealthDetailResult>(taskUrl, MineWealthDetailResult.class)
                .setMethod(Request.Method.POST)
                .setProtocolBody(tBody)
                .build();

        Response<MineWealthDetailResult> response = null;
        try {
            response = performVolley(request);
        } catch (VolleyError error) {
            ComiLog.logError(TAG, "volley error");
            error.printStackTrace();
        }

        // The same success rule as the list fetch, but with no cache fallback: any failure posts
        // 498.
        if (response != null && response.result != null && response.result.ret == 0) {
            mWealthDetailResult = response.result;
            postEvent(499, 499);
        } else {
            postEvent(498, 498);
        }
    }

    /**
     * 更新单一任务的内容，找不到时追加到任务列表
     */
    private void updateDutyItemData(MineDutyResult.DutyItem updatedItem) {
        // With no cached list, the reported duty is not merged anywhere, and the listener is later
        // handed a null result.
        if (null == sCurrentDutyResult || null == sCurrentDutyResult.duty_list) {
            return;
        }

        boolean hasFind = false;
        for (MineDutyResult.DutyItem tmp : sCurrentDutyResult.duty_list) {
            // Matches on duty_id and copies the fields in place, so references to the cached item
            // see the change. An unmatched item is appended without the filtering that doDutyList
            // applies.
            if (tmp.duty_id == updatedItem.duty_id) {
                tmp.copyFrom(updatedItem);
                hasFind = true;
                break;
            }
        }

        if (!hasFind) {
            sCurrentDutyResult.duty_list.add(updatedItem);
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {

        // 处理任务结果
        switch (mTaskAction) {
            case TASK_ACTION_DUTY_LIST:
            {
                // The first successful fetch stores the result object itself. Later ones copy
                // fields into that same object, so callers holding the cached reference see the
                // update. If the first fetch failed, mTaskResult is null and the cache stays null.
                if (sCurrentDutyResult == null) {
                    // 首次构造
                    sCurrentDutyResult = mTaskResult;
                } else if (mTaskResult != null) {
                    // 非首次构造
                    sCurrentDutyResult.ret = mTaskResult.ret;
                    sCurrentDutyResult.msg = mTaskResult.msg;
                    sCurrentDutyResult.duty_list = mTaskResult.duty_list;
                    sCurrentDutyResult.is_hide_charge = mTaskResult.is_hide_charge;
                    sCurrentDutyResult.is_hide_exchange_extrance = mTaskResult.is_hide_exchange_extrance;
                    sCurrentDutyResult.is_hide_vip = mTaskResult.is_hide_vip;
                }

                // mEventType is the first postEvent argument. doDutyList passes the same value
                // twice, so 499 here means fresh or cached data is available.
                if (event.mEventType == 499) {

                    // 发送更新事件
                    EventCenter.post(new DutyEvent());

                    // 回调上层界面
                    if (mListener != null) {
                        mListener.onGetDutySucess(sCurrentDutyResult);
                    }
                } else {
                    // 获取任务列表失败
                    if (mListener != null) {
                        mListener.onGetDutyError();
                    }

                }
            }
            break;

            case TASK_ACTION_REPORT_DUTY:
            {
                // The cache is updated only when duty_result equals "success" and the server
                // returned the updated duty.
                if (null != mDutyReportResult
                        && null != mDutyReportResult.duty
                        && TextTool.isSame(mDutyReportResult.duty_result, ReportDutyDataResult.REPORT_RESULT_OK)) {
                    // 更新任务
                    updateDutyItemData(mDutyReportResult.duty);
                }

                // 汇报结果为成功时回调成功，其余情况回调汇报失败
                if (mReportBody != null
                        && mReportBody.duty_id != 0
                        && !TextTool.isEmpty(mReportBody.duty_type)
                        && mListener != null) {
                    // Reached only when the report had a non-zero id, a non-empty type and a
                    // listener. A network error, a non-zero ret, or any duty_result other than
                    // "success" leads to onDutyReportFail.
                    if (mDutyReportResult != null
                            && TextTool.isSame(mDutyReportResult.duty_result, ReportDutyDataResult.REPORT_RESULT_OK)) {
                        // 汇报成功
                        // 发送更新事件
                        EventCenter.post(new DutyEvent());

                        // 回调上层界面
                        mListener.onGetDutySucess(sCurrentDutyResult);
                    } else {
                        // 任务汇报失败，回调失败
                        mListener.onDutyReportFail(mReportBody.duty_id, mReportBody.duty_type);
                    }
                }

            }
            break;

            case TASK_ACTION_WEALTH_DETAIL:
            {
                if (null == mListener) {
                    // Without a listener there is no one to deliver to, so the result is
                    // discarded.
                    return;
                }
                if (event.mEventType == 499
                        && mWealthDetailResult != null) {
                    // 获取财富明细成功
                    mListener.onGetWealthDetailSucess(mWealthDetailResult);
                } else {
                    // 获取财富明细失败
                    mListener.onGetWealthDetailFail();
                }
            }
            break;
        }
    }


    /**
    汇报任务返回数据
     */
    public static class ReportDutyDataResult extends ProtocolResult {
        public int ret;
        public String msg;
        public String duty_result;
        public MineDutyResult.DutyItem duty;

        /**
         * duty_result is compared with these values exactly as spelled here.
         */
        public static final String REPORT_RESULT_OK =  "success";
        public static final String REPORT_RESULT_FAIL =  "fail";
        public static final String REPORT_RESULT_REPEAT =  "repated";
    }

    public static class ReportDutyDataBody extends ProtocolBody {
        public String ccpwd;
        public long duty_id;
        public String duty_type;

        @Override
        public byte[] getBody() {
            // The signature is recomputed on every getBody call and stored in sign before
            // serialization, so the signature travels inside the serialized body.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + "fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    public static class MineWealthDetailResult extends ProtocolResult {

        public int ret;
        public String msg;
        public String wealth_avail;
        public List<WealthItem> wealth_list;
        public List<RewardItem> reward_list;

        public static class WealthItem implements IUnProguardComi {
            public String wealth;
            public String dead_time;
            public String source;
        }

        public static class RewardItem implements IUnProguardComi{
            public long date_time;
            public String desc;
            public int kubi;
        }
    }


    /**
     * 拉取财富明细请求
     */
    public static class MineWealthDetailBody extends ProtocolBody {
        /**
         * 用户登录Key
         */
        public String ccpwd;

        @Override
        public byte[] getBody() {
            // Signed in the same way as the report body, from the base signature plus the fixed
            // suffix.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + "fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * 任务结构
     */
    public static class MineDutyResult extends ProtocolResult {
        public int ret;
        public String msg;
        public List<DutyItem> duty_list;

        public boolean is_hide_charge = false;  // true表示隐藏   false表示不隐藏   默认false
        public boolean is_hide_exchange_extrance = false;
        public boolean is_hide_vip = false;

        /**
         * Copies ret and msg and deep-copies every list item through copyFrom. The three
         * visibility flags are not copied and keep their false defaults. A null source gives an
         * object with a null list.
         */
        public MineDutyResult(MineDutyResult srcResult) {
            if (srcResult == null) {
                return;
            }

            this.ret = srcResult.ret;
            this.msg = srcResult.msg;
            if (srcResult.duty_list != null) {
                duty_list = new ArrayList<MineDutyResult.DutyItem>();
                for (DutyItem tmpItem : srcResult.duty_list) {
                    DutyItem newDutyItem = new DutyItem();
                    newDutyItem.copyFrom(tmpItem);
                    duty_list.add(newDutyItem);
                }
            }
        }

        public static class DutyItem implements IUnProguardComi {
            public long duty_id;
            public String duty_type;
            public String title;
            public String group;
            public String status;
            public String detail_url;
            public String subtitle;
            public String award_title;
            public DutyItemExtInfo duty_ext_info;
            public int is_hiden = 0;    // 非0表示隐藏
            public String icon;

            public static final String TYPE_APPSHARE = "appshare";
            public static final String TYPE_APPSTORE = "appstore_score";
            public static final String TYPE_CHECKIN = "checkin";
            public static final String TYPE_COMICSHARE = "comic_share";
            public static final String TYPE_ACCOUNT_REGISTER = "register";
            public static final String TYPE_PHONE_BIND = "bind_phonenum";
            public static final String TYPE_GAME_CENTER = "game_center";    // 游戏中心
            public static final String STATUS_FINISHED = "finished";
            public static final String STATUS_NOTDO = "notdo";
            public static final String GROUP_DAILY = "daily";
            public static final String GROUP_ADVANCDED = "advanced";

            /**
             * The extension info is rebuilt only when the source has one; otherwise this item
             * keeps its previous extension info. All other fields are overwritten, nulls included.
             */
            public void copyFrom(DutyItem srcItem) {

                this.duty_id = srcItem.duty_id;
                this.duty_type = srcItem.duty_type;
                this.title = srcItem.title;
                this.status = srcItem.status;
                this.detail_url = srcItem.detail_url;
                this.subtitle = srcItem.subtitle;
                this.award_title = srcItem.award_title;
                if (null != srcItem.duty_ext_info) {
                    duty_ext_info = new DutyItemExtInfo(srcItem.duty_ext_info);
                }

                this.is_hiden = srcItem.is_hiden;
                this.group = srcItem.group;

                this.icon = srcItem.icon;
            }
        }

        public static class DutyItemExtInfo implements IUnProguardComi {
            public String appshare_content;
            public String appshare_imgurl;
            public String appshare_title;

            /**
             * A null source leaves all three fields null.
             */
            public DutyItemExtInfo(DutyItemExtInfo srcInfo) {
                if (srcInfo != null) {
                    this.appshare_title = srcInfo.appshare_title;
                    this.appshare_content = srcInfo.appshare_content;
                    this.appshare_imgurl = srcInfo.appshare_imgurl;
                }
            }
        }
    }

    /**
     * 拉取任务列表请求
     */
    public static class MineDutyBody extends ProtocolBody {
        /**
         * 用户登录Key
         */
        public String ccpwd;

        @Override
        public byte[] getBody() {
            // Signed from the base signature plus the fixed suffix, like the other bodies in this
            // class.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + "fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    // 结果回调
    public interface DutyTaskListener {
        // 拉取任务列表成功
        void onGetDutySucess(MineDutyResult result);

        // 拉取任务列表失败
        void onGetDutyError();

        // 提交失败的回调
        void onDutyReportFail(long dutyId, String dutyType);

        // 拉取财富明细成功
        void onGetWealthDetailSucess(MineWealthDetailResult result);

        // 拉取财富明细失败
        void onGetWealthDetailFail();
    }
}
