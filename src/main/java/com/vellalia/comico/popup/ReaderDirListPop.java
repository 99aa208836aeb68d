/*
 * Shows a full-screen popup listing a comic's episodes and highlights the current one. A row click
 * passes the row's ids to the caller's ItemListener and then closes the popup. One shared instance
 * keeps the last activity, popup and inflated view, so each showReaderDirPopup call dismisses the
 * previous popup before building a new one. The list is filled by getDirData from a JSONArray of
 * episode objects: either the array given to showReaderDirPopup, or the ep_list that initData
 * fetches by posting the comic id to a catalog endpoint. backgroundAlpha reads mActivity, so it
 * works only after a show call has stored one.
 */
package com.vellalia.comico.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.icomicohd.comi.R;
import com.vellalia.comico.adapter.ComicDirAdapter;
import com.vellalia.comico.bean.ComicDirBean;
import com.vellalia.comico.listener.ComicDetailsItemListener;
import com.vellalia.comico.listener.ItemListener;
import com.vellalia.comico.view.BaseListView;
import com.vellalia.comico.view.LoadingViewManager;
import com.vellalia.sdk.core.http.NetManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderDirListPop {
    /**
     * Shared instance, created on the first getInstance call and returned by every later call.
     */
    private static ReaderDirListPop instance = null;

    private Activity mActivity;
    private PopupWindow popupWindow;
    private View mPopupWindowView;

    private String TAG = "LeyoGameSDK";

    public static ReaderDirListPop getInstance() {
        if (instance == null) {
            synchronized (ReaderDirListPop.class) {
                instance = new ReaderDirListPop();
            }
        }
        return instance;
    }

    /**
     * activity and dirList must be non-null: the activity supplies the window and inflater, and
     * dirList is iterated by getDirData. ep_id picks the row to highlight.
     */
    public void showReaderDirPopup(Activity activity,int ep_id,int comic_id,JSONArray dirList, ItemListener itemListener) {
        mActivity = activity;

        // Closes the popup from an earlier call before popupWindow is reassigned, because
        // afterwards no reference to it would remain to dismiss it.
        dismissPopupWindow();

        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeigth = dm.heightPixels;

        mPopupWindowView = mActivity.getLayoutInflater().inflate(R.layout.pop_reader_dir_list, null);
        popupWindow = new PopupWindow(mPopupWindowView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationBottomFade);
        popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(cd);
        // Alpha 1 leaves the activity window undimmed, and the dismiss listener resets it to 1 as
        // well, so the window stays fully opaque in both states.
        backgroundAlpha(1f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // A tap on the root background layout closes the popup, while row clicks go through the
        // adapter listener set in getDirData.
        LinearLayout rl_reader_dir_list_bg = (LinearLayout) mPopupWindowView.findViewById(R.id.rl_reader_dir_list_bg);
        rl_reader_dir_list_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        BaseListView lv_reader_dir = (BaseListView) mPopupWindowView.findViewById(R.id.lv_reader_dir);

        getDirData(ep_id,itemListener,lv_reader_dir,dirList);

    }

    /**
     * Posts bundle_id and comico_id as JSON. On status 0 it passes data.ep_list to getDirData; any
     * other status shows nothing more. Both callbacks dismiss the loading view, and parse errors
     * are only logged.
     */
    private void initData(int comico_id, int ep_id, ItemListener itemListener, BaseListView lv_reader_dir) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bundle_id", "com.icomicohd.comi");
            jsonObject.put("comico_id", comico_id);
            NetManager.getInstance(mActivity).doPostWithJson("http://api.appserver.example/kmk/index/GetCatalog", jsonObject.toString(),
                    null, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            Logger.v("ReaderDirListPop onReqSuccess: \n" + result);
                            LoadingViewManager.dismiss(true);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                if(status == 0){
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONArray ep_list = data.getJSONArray("ep_list");
                                    getDirData(ep_id,itemListener,lv_reader_dir,ep_list);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger.e("ReaderDirListPop onReqSuccess Exception: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            Logger.e("ReaderDirListPop onReqFailed: \n" + errorMsg);
                            LoadingViewManager.dismiss(true);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry must have an int ep_id, a string ep_title and an int update_time. A missing or
     * mistyped key throws JSONException, which is caught at the outer level, so the adapter is
     * then never set and the list stays empty.
     */
    private void getDirData(int ep_id,ItemListener itemListener, BaseListView lv_reader_dir,JSONArray ep_list) {
        try {
            ArrayList<ComicDirBean> comicDirList = new ArrayList<>();
            for (int i = 0; i < ep_list.length(); i++) {
                JSONObject ep = (JSONObject) ep_list.get(i);
                ComicDirBean comicDirBean = new ComicDirBean();
                comicDirBean.ep_id = ep.getInt("ep_id");
                comicDirBean.ep_title = ep.getString("ep_title");
                comicDirBean.update_time = ep.getInt("update_time");
                // Inserting at index i appends in order, since the list size always equals i at
                // this point.
                comicDirList.add(i,comicDirBean);
            }
            ComicDirAdapter comicDirAdapter = new ComicDirAdapter(mActivity);
            comicDirAdapter.setDatas(comicDirList);
            // The adapter's ep_id is passed as the second ItemListener argument, and the popup
            // closes after every item click.
            comicDirAdapter.setListener(new ComicDetailsItemListener() {
                @Override
                public void onClick(int id, int position, int comic_id, int ep_id) {
                    itemListener.onClick(id,ep_id,comic_id);
                    dismissPopupWindow();
                }
            });
            lv_reader_dir.setAdapter(comicDirAdapter);

            // Select the entry of the current episode
            try {
                // Second pass over the same array: for ids [10, 11, 12] and ep_id 11, row 1 is
                // scrolled to and marked. If no id matches, nothing is selected; if several match,
                // the last match wins.
                for (int i = 0; i < ep_list.length(); i++) {
                    JSONObject ep = (JSONObject) ep_list.get(i);
                    int id = ep.getInt("ep_id");
                    if(id == ep_id){
                        lv_reader_dir.setSelection(i);
                        comicDirAdapter.setSelectedPosition(i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false before the first show. After a dismissal the popup reference is kept but
     * reports not showing.
     */
    public boolean isPopupWindowShow() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Does nothing before any popup exists. A dismissal fires the OnDismissListener, which resets
     * the window alpha.
     */
    public void dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Changes the alpha of the stored activity's whole window through its layout attributes.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }
}
