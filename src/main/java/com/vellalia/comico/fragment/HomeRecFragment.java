/*
 * Builds the recommendation home screen from a single POST request and lets the user pull to
 * reload it. onCreateView binds the views, sends the request through initData, and registers the
 * click and refresh listeners. A successful reply with status 0 first passes its data object to
 * MineFragment, then fills the banner and the hot, editor and exclusive sections. Each section is
 * parsed into a fresh list, and refreshData then hands those lists to the section adapters. The
 * banner auto-plays only between onResume and onPause.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.icomicohd.comi.R;
import com.vellalia.comico.activity.ComicDetailsActivity;
import com.vellalia.comico.adapter.HomeEditorAdapter;
import com.vellalia.comico.adapter.HomeExclusiveAdapter;
import com.vellalia.comico.adapter.HomeHotAdapter;
import com.vellalia.comico.bean.HomeRecBean;
import com.vellalia.comico.image.ImageUrlCalculator;
import com.vellalia.comico.listener.ItemListener;
import com.vellalia.comico.utils.GlideUtils;
import com.vellalia.comico.view.BaseGridView;
import com.vellalia.comico.view.BaseListView;
import com.vellalia.comico.view.LoadingViewManager;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.utils.BasicInfoUtil;
import com.orhanobut.logger.Logger;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecFragment extends Fragment {
    private View mView;
    private String TAG = "LeyoGameSDK";

    private XBanner mXBanner;
    private TextView mTv_hot_title, mTv_hot_subtitle, mTv_editor_title, mTv_editor_subtilte,
            mTv_exclusive_title, mTv_exclusive_subtitle, mTv_title, mTv_subtitle;
    private BaseGridView mGv_home_rec_hot, mGv_home_rec_editor;
    private BaseListView mLv_home_exclusive;
    private ImageView mIv_home_rec_hot_icon;


    /**
     * Each successful reply replaces these with new lists. They stay null until the first reply
     * arrives, so refreshData is only called after the three init methods have run.
     */
    private ArrayList<HomeRecBean> mHomeRecHotList;
    private ArrayList<HomeRecBean> mHomeRecEditorList;
    private ArrayList<HomeRecBean> mHomeRecExclusiveList;
    private JSONObject mRecHotEditorFistJSON;
    private HomeHotAdapter mHomeRecHotAdapter;
    private HomeEditorAdapter mHomeRecEditorAdapter;
    private HomeExclusiveAdapter mHomeExclusiveAdapter;


    private String mTitle, mSubtitle, mPoster;

    /**
     * Static, so one value is shared by every instance. It is set to true in onResume.
     */
    public static boolean isRefresh = false;
    private SwipeRefreshLayout mHome_refresh_layout;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with no parent, so a new tree is built each time the view is
        // created. The fields that initView fills must point into this tree before initData's
        // callback or initEvent uses them.
        mView = View.inflate(getContext(), R.layout.fragment_home_rec, null);
        // Both request callbacks in initData call LoadingViewManager.close, so success and failure
        // each end this loading state.
        LoadingViewManager.load(getActivity());
        // initView has to run first, because the two calls after it read the view fields it
        // assigns.
        initView();
        initData();
        initEvent();
        return mView;
    }

    private void initEvent() {
        // This header opens the details screen without a comic_id extra, unlike the banner and the
        // list items.
        mView.findViewById(R.id.ll_editor_top_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ComicDetailsActivity.class);
                startActivity(intent);
            }
        });

        mHome_refresh_layout.setColorSchemeResources(R.color.common_color_pink);
        // A pull sends the same request again after a delay. The reply then rebuilds all sections
        // through the same path as the first load.
        mHome_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "------->>>>>>>>onRefresh........... ");
                // The spinner stays up for 2000 ms before the data is requested again. This
                // Handler binds to the main looper because onRefresh is a UI callback, so run()
                // can touch views. Nothing is done if the fragment has left its activity by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        // The toast and the end of the spinner follow straight after the request
                        // is sent, not after its reply arrives.
                        initData();
                        Toast.makeText(getActivity(),"已刷新",Toast.LENGTH_SHORT).show();
                        mHome_refresh_layout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
    }

    /**
     * The banner image list and the click handler both index the same content_list. Banner
     * position n therefore opens the comic_id of JSON item n; for example, tapping the second
     * slide reads content_list[1].comic_id. A JSONException while building the list leaves the
     * banner as it was.
     */
    private void initBanner(JSONObject recJSON) {
        try {
            ArrayList list = new ArrayList();// 图片集合
            final JSONArray content_list = recJSON.getJSONArray("content_list");
            for (int i = 0; i < content_list.length(); i++) {
                JSONObject bannerItemJSON = (JSONObject) content_list.get(i);
                String bannerItemIcon = bannerItemJSON.getString("poster");
                // Each poster is converted to one image URL in array order, so the list index
                // always matches the JSON index.
                String imgUrl = ImageUrlCalculator.makeSuitableWidthBaseImageUrl(bannerItemIcon, 0, true);
                list.add(imgUrl);
            }

            mXBanner.setBannerData(list);

            mXBanner.loadImage(new XBanner.XBannerAdapter() {
                @Override
                public void loadBanner(XBanner banner, Object model, View view, int position) {
                    // Images are looked up by position in the list built above, not through the
                    // model argument.
                    GlideUtils.loadImg(getContext(), String.valueOf(list.get(position)), 10,
                            (ImageView) view);
                }
            });

            mXBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                @Override
                public void onItemClick(XBanner banner, Object model, View view, int position) {
                    try {
                        Intent intent = new Intent(getActivity(), ComicDetailsActivity.class);
                        // The array captured when the listener was set is read again at click
                        // time. A missing or non-integer comic_id only prints a stack trace, and
                        // no screen opens.
                        int comicId = ((JSONObject) content_list.get(position)).getInt("comic_id");
                        intent.putExtra("comic_id", comicId);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the app identifier and version as JSON, for example
     * {"bundle_id":"com.icomicohd.comi","version":<BasicInfoUtil value>}. The reply drives every
     * section of this screen and MineFragment's static entries. It is called from onCreateView and
     * again from each pull-to-refresh.
     */
    public void initData() {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("bundle_id", "com.icomicohd.comi");
            requestJson.put("version", BasicInfoUtil.getVersion(getActivity()));

            NetManager.getInstance(getActivity()).
                    doPostWithJson("http://api.comic-portal.example/kmk/index/GetRecommend",
                            requestJson.toString(), null,
                            new NetManager.ReqCallBack<String>() {
                                @Override
                                public void onReqSuccess(String result) {
                                    Logger.v("HomeRecFragment onReqSuccess: \n" + result);
                                    // The loader is closed before parsing, so a malformed reply
                                    // still ends the loading state.
                                    LoadingViewManager.close(getActivity());
                                    try {
                                        JSONObject jsonObj = new JSONObject(result);
                                        int status = jsonObj.getInt("status");
                                        // Any status other than 0 changes nothing, so the previous
                                        // lists and texts stay on screen.
                                        if (status == 0) {
                                            JSONObject dataJSON = jsonObj.getJSONObject("data");

                                            // This runs before the sections are parsed. A
                                            // MineFragment view created afterwards reads the
                                            // values stored here.
                                            MineFragment.setData(dataJSON);

                                            // getJSONObject throws when a key is missing. A
                                            // missing banner, hot, editor or exclusive key skips
                                            // every section after it and skips refreshData. Each
                                            // init method catches its own exceptions, so a bad
                                            // field inside one section does not stop the sections
                                            // after it.
                                            JSONObject bannerJSON = dataJSON.getJSONObject("banner");
                                            initBanner(bannerJSON);

                                            JSONObject hotJSON = dataJSON.getJSONObject("hot");
                                            initHotData(hotJSON);

                                            JSONObject editorJSON = dataJSON.getJSONObject("editor");
                                            initEditorData(editorJSON);

                                            JSONObject exclusiveJSON = dataJSON.getJSONObject("exclusive");
                                            initExclusiveData(exclusiveJSON);

                                            refreshData();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Logger.e("HomeRecFragment onReqSuccess Exception: " + e.getMessage());
                                    }
                                }

                                @Override
                                public void onReqFailed(String errorMsg) {
                                    Logger.e("HomeRecFragment onReqFailed: \n" + errorMsg);
                                    // A failure only logs and closes the loader, so the adapters
                                    // keep their current data.
                                    LoadingViewManager.close(getActivity());
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the section header texts, then parses content_list into a new list. If an exception
     * occurs partway through, the list keeps the items parsed so far and refreshData still shows
     * them. For example, if the third item lacks comic_id, two items are shown. If title or
     * subtitle is missing, the list stays empty.
     */
    private void initHotData(JSONObject hotJSON) {
        try {
            mHomeRecHotList = new ArrayList<HomeRecBean>();

            String hotTitle = hotJSON.getString("title");
            String hotSubtitle = hotJSON.getString("subtitle");
            mTv_hot_title.setText(hotTitle);
            mTv_hot_subtitle.setText(hotSubtitle);

            JSONArray hot_list = hotJSON.getJSONArray("content_list");
            for (int i = 0; i < hot_list.length(); i++) {
                JSONObject hotItemJSON = (JSONObject) hot_list.get(i);

                HomeRecBean recBean = new HomeRecBean();

                recBean.comic_id = hotItemJSON.getInt("comic_id");
                recBean.title = hotItemJSON.getString("title");
                recBean.subtitle = hotItemJSON.getString("subtitle");
                recBean.icon = hotItemJSON.getString("poster");

                // i always equals the current size here, so the insert behaves as an append.
                mHomeRecHotList.add(i, recBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("initHotData Exception: " + e.getMessage());
        }
    }

    /**
     * Follows the same steps as initHotData, and also requires a category on every item. An item
     * without category stops the loop there.
     */
    private void initEditorData(JSONObject editorJSON) {
        try {
            mHomeRecEditorList = new ArrayList<HomeRecBean>();
            String editorTitle = editorJSON.getString("title");
            String editorSubtitle = editorJSON.getString("subtitle");
            mTv_editor_title.setText(editorTitle);
            mTv_editor_subtilte.setText(editorSubtitle);

            JSONArray content_list = editorJSON.getJSONArray("content_list");
            for (int i = 0; i < content_list.length(); i++) {
                JSONObject content_item = (JSONObject) content_list.get(i);

                HomeRecBean recBean = new HomeRecBean();
                recBean.comic_id = content_item.getInt("comic_id");
                recBean.title = content_item.getString("title");
                recBean.subtitle = content_item.getString("subtitle");
                recBean.icon = content_item.getString("poster");
                recBean.category = content_item.getString("category");

                mHomeRecEditorList.add(i, recBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("initEditorData Exception: " + e.getMessage());
        }
    }

    /**
     * Follows the same steps as the editor section, filling the list view's data with category
     * included.
     */
    private void initExclusiveData(JSONObject exclusiveJSON) {
        try {
            mHomeRecExclusiveList = new ArrayList<HomeRecBean>();
            String exclusiveTitle = exclusiveJSON.getString("title");
            String exclusiveSubtitle = exclusiveJSON.getString("subtitle");
            mTv_exclusive_title.setText(exclusiveTitle);
            mTv_exclusive_subtitle.setText(exclusiveSubtitle);

            JSONArray content_list = exclusiveJSON.getJSONArray("content_list");
            for (int i = 0; i < content_list.length(); i++) {
                JSONObject exclusiveItemJSON = (JSONObject) content_list.get(i);

                HomeRecBean recBean = new HomeRecBean();
                recBean.comic_id = exclusiveItemJSON.getInt("comic_id");
                recBean.title = exclusiveItemJSON.getString("title");
                recBean.subtitle = exclusiveItemJSON.getString("subtitle");
                recBean.icon = exclusiveItemJSON.getString("poster");
                recBean.category = exclusiveItemJSON.getString("category");

                mHomeRecExclusiveList.add(i, recBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("initExclusiveData Exception: " + e.getMessage());
        }
    }

    /**
     * Each adapter is created once. Later calls hand it the newly built list, which is a different
     * object after every successful reload, and attach it again, as a recreated view starts without
     * it. The listener is reassigned each time to the same field value.
     */
    public void refreshData() {
        //最热
        if (mHomeRecHotAdapter == null) {
            mHomeRecHotAdapter = new HomeHotAdapter(getContext());
            mHomeRecHotAdapter.setDatas(mHomeRecHotList);
            mGv_home_rec_hot.setAdapter(mHomeRecHotAdapter);
        } else {
            mHomeRecHotAdapter.setDatas(mHomeRecHotList);
            mGv_home_rec_hot.setAdapter(mHomeRecHotAdapter);
        }
        // The same listener object is passed every time, so item clicks behave the same after any
        // number of reloads.
        mHomeRecHotAdapter.setListener(mHomeNewItemListener);

        //编辑推荐
        if (mHomeRecEditorAdapter == null) {
            mHomeRecEditorAdapter = new HomeEditorAdapter(getContext());
            mHomeRecEditorAdapter.setDatas(mHomeRecEditorList);
            mGv_home_rec_editor.setAdapter(mHomeRecEditorAdapter);
        } else {
            mHomeRecEditorAdapter.setDatas(mHomeRecEditorList);
            mGv_home_rec_editor.setAdapter(mHomeRecEditorAdapter);
        }
        mHomeRecEditorAdapter.setListener(mHomeNewItemListener);

        //独家
        if (mHomeExclusiveAdapter == null) {
            mHomeExclusiveAdapter = new HomeExclusiveAdapter(getContext());
            mHomeExclusiveAdapter.setDatas(mHomeRecExclusiveList);
            mLv_home_exclusive.setAdapter(mHomeExclusiveAdapter);
        } else {
            mHomeExclusiveAdapter.setDatas(mHomeRecExclusiveList);
            mLv_home_exclusive.setAdapter(mHomeExclusiveAdapter);
        }
        mHomeExclusiveAdapter.setListener(mHomeNewItemListener);
    }


    /**
     * Only clicks reported with id ll_home_rec_bg open the details screen with that item's
     * comic_id. Any other id is ignored.
     */
    ItemListener mHomeNewItemListener = new ItemListener() {
        @Override
        public void onClick(int id, int position, int comic_id) {
            switch (id) {
                case R.id.ll_home_rec_bg:
                    Intent intent = new Intent(getActivity(), ComicDetailsActivity.class);
                    intent.putExtra("comic_id", comic_id);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Every lookup uses mView, so this must run after onCreateView has inflated it.
     */
    private void initView() {
        mXBanner = (XBanner) mView.findViewById(R.id.xbanner);
        mTv_hot_title = (TextView) mView.findViewById(R.id.tv_hot_title);
        mTv_hot_subtitle = (TextView) mView.findViewById(R.id.tv_hot_subtitle);
        mGv_home_rec_hot = (BaseGridView) mView.findViewById(R.id.gv_home_rec_hot);

        mTv_editor_title = (TextView) mView.findViewById(R.id.tv_editor_title);
        mTv_editor_subtilte = (TextView) mView.findViewById(R.id.tv_editor_subtilte);
        mGv_home_rec_editor = (BaseGridView) mView.findViewById(R.id.gv_home_rec_editor);

        mTv_exclusive_title = (TextView) mView.findViewById(R.id.tv_exclusive_title);
        mTv_exclusive_subtitle = (TextView) mView.findViewById(R.id.tv_exclusive_subtitle);
        mLv_home_exclusive = (BaseListView) mView.findViewById(R.id.lv_home_exclusive);
        mIv_home_rec_hot_icon = (ImageView) mView.findViewById(R.id.iv_home_rec_hot_icon);

        mTv_title = (TextView) mView.findViewById(R.id.tv_title);
        mTv_subtitle = (TextView) mView.findViewById(R.id.tv_subtitle);

        mHome_refresh_layout = (SwipeRefreshLayout) mView.findViewById(R.id.home_refresh_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing in this class reads this flag after setting it.
        isRefresh = true;
        // Auto-play is tied to the resumed state; onPause stops it.
        mXBanner.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        mXBanner.stopAutoPlay();
    }

}
