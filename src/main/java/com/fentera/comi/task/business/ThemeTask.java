/*
 * Fetches the list of themes or applies one theme, reporting the outcome to a listener. Each
 * static entry point builds a new task, sets mTaskType (plus the theme id for apply) and queues it
 * on the default executor. doRun sends the matching signed request, stores the parsed result in a
 * field and posts event 499 whether or not the request succeeded. doEventMainThread then reads
 * that field and calls the listener, dropping VIP themes when VIP entry is not enabled. The result
 * fields are the state passed between the two methods.
 */
package com.fentera.comi.task.business;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentera.comi.Configs;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.model.ProductInfo;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.List;

public class ThemeTask extends ComiTaskBase {
    /**
     * Either callback may receive a null list: onThemePageGet when the page request failed,
     * onThemeApplyResult when the apply request failed or the response had no theme_list.
     */
    public interface ThemeTaskListener {
        void onThemePageGet(List<ThemeInfo> themeList);
        void onThemeApplyResult(int result, List<ThemeInfo> themeList);
    }

    /**
     * mTaskType picks the branch in both doRun and doEventMainThread; any other value makes both
     * do nothing.
     */
    private static final int TASK_THEME_PAGE    = 1;
    private static final int TASK_THEME_APPLY   = 2;

    private ThemeTaskListener mListener = null;

    private int mTaskType;
    /**
     * Read only by the apply branch; page tasks leave it 0.
     */
    private int mApplyThemeId;

    /**
     * Written by doRun and read by doEventMainThread; each stays null when its request fails.
     */
    private ThemePageResult mThemePageResult;
    private ThemeApplyResult mThemeApplyResult;

    public static void getThemePage(ThemeTaskListener listener) {
        ThemeTask task = new ThemeTask();
        task.mListener = listener;
        task.mTaskType = TASK_THEME_PAGE;

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    public static void applyTheme(int themeId, ThemeTaskListener listener) {
        ThemeTask task = new ThemeTask();
        task.mApplyThemeId = themeId;
        task.mListener = listener;
        task.mTaskType = TASK_THEME_APPLY;

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    @Override
    protected void doRun() {

        if (mTaskType == TASK_THEME_PAGE) {
            ThemePageBody body = new ThemePageBody();
            String url = Configs.getThemePageProtocolURL();
            ProtocolRequest request = new ProtocolRequest.Builder<ThemePageResult>(url, ThemePageResult.class)
                    .setMethod(1)
                    .setProtocolBody(body)
                    .build();

            // A null response or a VolleyError leaves mThemePageResult null, which the main-thread
            // handler passes on as a null theme list.
            Response response = null;
            try {
                response = performVolley(request);
                if (response != null) {
                    mThemePageResult = (ThemePageResult)response.result;
                }
            } catch (VolleyError error) {
                error.printStackTrace();
            }

            // The same event is posted on success and failure; doEventMainThread never looks at
            // the event and tells the cases apart by whether the result field is null.
            postEvent(499, 499);

        } else if (mTaskType == TASK_THEME_APPLY) {
            ThemeApplyBody body = new ThemeApplyBody();
            String url = Configs.getThemeApplyProtocolURL();
            ProtocolRequest request = new ProtocolRequest.Builder<ThemeApplyResult>(url, ThemeApplyResult.class)
                    .setMethod(1)
                    .setProtocolBody(body)
                    .build();

            // theme_id is filled in after the request is built but before performVolley sends it.
            body.theme_id = mApplyThemeId;

            Response response = null;
            try {
                response = performVolley(request);
                if (response != null) {
                    mThemeApplyResult = (ThemeApplyResult)response.result;
                }
            } catch (VolleyError error) {
                error.printStackTrace();
            }

            postEvent(499, 499);
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        // super is called before the listener check, so the base handling runs even when there is
        // no listener.
        super.doEventMainThread(event);

        if (mListener == null) {
            return;
        }

        if (mTaskType == TASK_THEME_PAGE) {
            List<ThemeInfo> themeInfoList = null;
            if (null != mThemePageResult) {
                themeInfoList = filteTheme(mThemePageResult.theme_list);
            }
            mListener.onThemePageGet(themeInfoList);
        } else if (mTaskType == TASK_THEME_APPLY) {
            // A non-null result passes the server's ret and the filtered list; the list is still
            // null if the response had no theme_list.
            if (mThemeApplyResult != null) {
                mListener.onThemeApplyResult(mThemeApplyResult.ret, filteTheme(mThemeApplyResult.theme_list));
            } else {
                // A failed or unparsed apply is reported as result -1 with a null list.
                mListener.onThemeApplyResult(-1, null);
            }
        }

    }

    /**
     * Returns null for a null list; otherwise a new list in the same order, where a theme of type
     * vip is kept only if AppInfo.SUPPORT_VIP and DutyTask.isShowVipEntrace() are both true. For
     * example [free, vip, level] with VIP off gives [free, level].
     */
    private List<ThemeInfo> filteTheme(List<ThemeInfo> srcList) {
        List<ThemeInfo> filterList = null;
        if (srcList != null) {
            filterList = new ArrayList<ThemeInfo>();
            for (ThemeInfo themeInfo : srcList) {
                if (ThemeInfo.TYPE_VIP.equals(themeInfo.type)) {
                    if (AppInfo.SUPPORT_VIP && DutyTask.isShowVipEntrace()) {
                        filterList.add(themeInfo);
                    }
                } else {
                    filterList.add(themeInfo);
                }
            }
        }

        return filterList;
    }

    public static class ThemePageBody extends ProtocolBody {
        @Override
        public byte[] getBody() {
            // Signed string is the base sign followed by ";fentera"; sign is set before the body
            // is serialized from this object.
            StringBuffer sb = new StringBuffer(getBaseSign());
            sb.append(";").append("fentera");

            sign = TextTool.MD5ForProtocol(sb.toString());

            return ComiParser.toProtocolRequestBody(this);
        }
    }

    public static class ThemePageResult extends ProtocolResult {
        public List<ThemeInfo> theme_list;
        public int ret;
        public String msg;
    }

    /**
     * Of the TYPE_ strings, only TYPE_VIP is checked in this file, by filteTheme.
     */
    public static class ThemeInfo implements IUnProguardComi {
        public static final String TYPE_FREE       = "free";
        public static final String TYPE_LEVEL      = "level";
        public static final String TYPE_KUBI       = "kubi_buy";
        public static final String TYPE_VIP        = "vip";

        public static final int STATUS_UNKOWN    = 0;
        public static final int STATUS_BUYED     = 1;
        public static final int STATUS_USING     = 2;

        public int id;
        public String label;
        public String poster;
        public String type;
        public String use_area;

        public int status;

        public int user_level;

        public ProductInfo kubi_product;

    }

    public static class ThemeApplyBody extends ProtocolBody {
        public int theme_id;

        @Override
        public byte[] getBody() {
            // Same signed string as the page body: the base sign followed by ";fentera". theme_id
            // is not part of it.
            StringBuffer sb = new StringBuffer(getBaseSign());
            sb.append(";").append("fentera");

            sign = TextTool.MD5ForProtocol(sb.toString());

            return ComiParser.toProtocolRequestBody(this);
        }
    }

    public static class ThemeApplyResult extends ProtocolResult {
        public List<ThemeInfo> theme_list;
        public int ret;
        public String msg;
    }
}
