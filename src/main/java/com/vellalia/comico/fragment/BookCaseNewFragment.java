/*
 * Fetches the bookcase list from a remote endpoint and shows it in a pull-to-refresh list.
 * onCreateView shows a loading view, binds the views, posts a JSON request carrying the bundle id,
 * and registers the refresh listener. A successful reply with status 0 has its data.content_list
 * turned into HomeRecBean entries and handed to a HomeNewAdapter. mHomeBeanList is shared between
 * that parser and the click listener. A like tap flips one entry, adjusts its count, stores the
 * whole list through DataUtil under "homeBean" and redraws.
 */
package com.vellalia.comico.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.icomicohd.comi.R;
import com.vellalia.comico.activity.ComicDetailsActivity;
import com.vellalia.comico.activity.ComicReaderActivity;
import com.vellalia.comico.adapter.HomeNewAdapter;
import com.vellalia.comico.bean.HomeRecBean;
import com.vellalia.comico.listener.BookCaseItemListener;
import com.vellalia.comico.utils.DataUtil;
import com.vellalia.comico.view.BaseListView;
import com.vellalia.comico.view.LoadingViewManager;
import com.vellalia.sdk.core.http.NetManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCaseNewFragment extends Fragment {

    private View mView;
    private String TAG = "LeyoGameSDK";

    private HomeNewAdapter mHomeNewAdapter;

    private BaseListView mLv_home_new;
    private SwipeRefreshLayout mRefresh_layout;
    private ArrayList<HomeRecBean> mHomeBeanList;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = View.inflate(getContext(), R.layout.fragment_home_new, null);

        // Shown before the request is sent; each callback of the request dismisses it.
        LoadingViewManager.load(getActivity());

        initView();
        initData();
        initEvent();

        return mView;
    }

    private void initData() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("bundle_id", "com.icomicohd.comi");

            // A failure only logs, leaving whatever list is already shown unchanged.
            NetManager.getInstance(getActivity()).doPostWithJson("http://api.comic-service.example/kmk/index/Getbookcase", jsonObject.toString(), null, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    Logger.v("BookCaseNewFragment onReqSuccess: \n" + result);
                    LoadingViewManager.dismiss(true);
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        int status = resultObj.getInt("status");
                        // With any other status the loading view is already gone and the list is
                        // not touched.
                        if (status == 0) {
                            JSONObject object = resultObj.getJSONObject("data");
                            JSONArray contentArray = object.getJSONArray("content_list");
                            initBookCaseData(contentArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e("BookCaseNewFragment onReqSuccess Exception: " + e.getMessage());
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Logger.e("BookCaseNewFragment onReqFailed: \n" + errorMsg);
                    LoadingViewManager.dismiss(true);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析接口 content_list 数据并刷新列表
     */
    private void initBookCaseData(JSONArray jsonArray) throws JSONException {

        // A fresh list replaces the reference the click listener reads, so like changes made in
        // memory before a reload are dropped.
        mHomeBeanList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = (JSONObject) jsonArray.get(i);

            HomeRecBean homeRecBean = new HomeRecBean();
            String actionStr = object.getString("content_action");
            // content_action 格式为 "comicId_epId"
            String[] splitStr = actionStr.split("_");
            // For example, "12575_3" gives comic_id 12575 and ep_id 3.
            homeRecBean.comic_id = Integer.parseInt(splitStr[0]);
            // If content_action has no "_", splitStr has one element and this throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part makes parseInt throw
            // NumberFormatException; neither is a JSONException, so the caller's catch does not
            // take them.
            homeRecBean.ep_id = Integer.parseInt(splitStr[1]);
            homeRecBean.category = object.getString("category");
            homeRecBean.title = object.getString("content_subtitle");
            homeRecBean.lastChapter = object.getString("content_title");
            // Each load starts every entry as not liked, whatever was stored earlier through
            // DataUtil.
            homeRecBean.isLike = false;
            homeRecBean.likeCount = object.getInt("content_praise_count");
            homeRecBean.commentCount = object.getInt("content_post_count");
            homeRecBean.icon = object.getString("content_poster");
            // Index i always equals the current size here, so this appends and keeps the
            // content_list order.
            mHomeBeanList.add(i, homeRecBean);
        }

        // The adapter is created once. Later loads swap in the new data and attach it again, as a
        // recreated view starts without it.
        if (mHomeNewAdapter == null) {
            mHomeNewAdapter = new HomeNewAdapter(getContext());

            mHomeNewAdapter.setDatas(mHomeBeanList);
            mLv_home_new.setAdapter(mHomeNewAdapter);
        } else {
            mHomeNewAdapter.setDatas(mHomeBeanList);
            mLv_home_new.setAdapter(mHomeNewAdapter);
        }

        // Set after every load, so the adapter reports taps to the listener below.
        mHomeNewAdapter.setListener(mBookCaseItemListener);
    }

    /**
     * current_like_position indexes mHomeBeanList, so it must refer to the list currently given to
     * the adapter.
     */
    BookCaseItemListener mBookCaseItemListener = new BookCaseItemListener() {
        @Override
        public void onClick(int viewId, int current_like_position, int comicId, int epId) {
            switch (viewId) {
                case R.id.iv_home_new_like_img:
                    // Toggle example: with likeCount 5 and not liked, a tap sets liked and 6; a
                    // second tap sets not liked and 5 again.
                    if (!mHomeBeanList.get(current_like_position).isLike()) {
                        mHomeBeanList.get(current_like_position).setLike(true);
                        mHomeBeanList.get(current_like_position).setLikeCount(mHomeBeanList.get(current_like_position).getLikeCount() + 1);
                        // The whole list is stored on every toggle, not only the entry that
                        // changed.
                        DataUtil.setDataList(getContext(), "homeBean", mHomeBeanList);
                        mHomeNewAdapter.notifyDataSetChanged();
                    } else {
                        mHomeBeanList.get(current_like_position).setLike(false);
                        mHomeBeanList.get(current_like_position).setLikeCount(mHomeBeanList.get(current_like_position).getLikeCount() - 1);
                        DataUtil.setDataList(getContext(), "homeBean", mHomeBeanList);
                        mHomeNewAdapter.notifyDataSetChanged();
                    }
                    break;

                case R.id.ll_new_bg:
                    // A tap on the row body opens the reader at the given comic and episode and
                    // tags the source class; the "all list" view instead opens the details page
                    // with only the comic id.
                    Intent intent = new Intent(getActivity(), ComicReaderActivity.class);
                    intent.putExtra("source_class", "BookCaseNewFragment");
                    intent.putExtra("comic_id", comicId);
                    intent.putExtra("ep_id", epId);
                    startActivity(intent);
                    break;

                case R.id.tv_home_rec_new_all_list:
                    Intent intent2 = new Intent(getActivity(), ComicDetailsActivity.class);
                    intent2.putExtra("comic_id", comicId);
                    startActivity(intent2);
                    break;
            }
        }
    };


    private void initEvent() {
        mRefresh_layout.setColorSchemeResources(R.color.common_color_pink);
        mRefresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "------->>>>>>>>onRefresh........... ");
                // Waits 2000 ms before reloading, unless the fragment has left its activity by
                // then. The toast and stopping the spinner run right after the request is sent,
                // not after its response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The check stops initData and the toast from running with no activity
                        // once the fragment has been removed during the delay.
                        if (!isAdded()) {
                            return;
                        }
                        initData();
                        Toast.makeText(getActivity(), "已刷新", Toast.LENGTH_SHORT).show();
                        mRefresh_layout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
    }


    private void initView() {
        mLv_home_new = mView.findViewById(R.id.lv_home_new);
        mRefresh_layout = mView.findViewById(R.id.refresh_layout);
    }

}
