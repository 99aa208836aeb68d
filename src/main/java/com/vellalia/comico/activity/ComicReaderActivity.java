/*
 * Shows one comic chapter as a vertical list of frame images and lets the reader move between
 * chapters. onCreate reads the comic id, chapter id and source screen from the intent, then
 * initData posts a detail request whose reply initReaderData turns into ReaderBean rows for
 * ReaderAdapter. The chapter list comes from getDetailsData, which feeds the directory popup and
 * the previous/next buttons; getComicData picks the neighbouring chapter and calls initData again.
 * The read position is written to shared preferences whenever scrolling stops, and restored after
 * a chapter loads if the stored title matches.
 */
package com.vellalia.comico.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.icomicohd.comi.R;
import com.vellalia.comico.adapter.ReaderAdapter;
import com.vellalia.comico.bean.ReaderBean;
import com.vellalia.comico.listener.ItemListener;
import com.vellalia.comico.popup.ReaderDirListPop;
import com.vellalia.comico.utils.SPUtil;
import com.vellalia.comico.view.BaseListView;
import com.vellalia.comico.view.LoadingViewManager;
import com.vellalia.sdk.core.http.NetManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComicReaderActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "LeyoGameSDK";
    private Activity mActivity;

    private int mComic_id; //漫画ID
    private int mEp_id; //当前阅读的Ep ID
    /**
     * Set by getComicData to the neighbour's id and copied into mEp_id after its search loop; it
     * keeps its last value between switches.
     */
    private int mCurrent_ep_id; //切换章节时目标章节的Ep ID
    private String mEp_title;//章节标题
    private String mSource_class;//来源Activity
    /**
     * Holds the frame_list of the latest loaded chapter; it is assigned in initReaderData and not
     * read elsewhere here.
     */
    private JSONArray mFrame_list_array;//通过Ep ID从接口获取的原始Frame数据

    private ArrayList<ReaderBean> mReaderBeanList; //以页面为单位的源数据集合
    private ReaderAdapter mReaderAdapter;

    public static final String INTENT_COMIC_ID = "comic_id";
    public static final String INTENT_EP_ID = "ep_id";
    /**
     * Same key text as INTENT_EP_ID; used for the chapter id both in the saved position JSON and
     * in each chapter-list entry.
     */
    public static final String EP_ID = "ep_id";
    public static final String EP_TITLE = "ep_title";
    public static final String READER_INDEX = "reader_index";
    public static final String READER_TOP = "reader_top";
    public static final String INTENT_SOURCE_CLASS = "source_class";
    /**
     * Preference key under which saveReadCache stores one JSON string, an object keyed by comic
     * id.
     */
    public static final String COMIC_READER_LOCATE = "comic_reader_locate";

    private TextView mTv_reader_title;
    private BaseListView mReader_content_list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_reader);
        mActivity = this;
        LoadingViewManager.load(mActivity);
        Intent intent = getIntent();
        // Missing extras default to comic id 0 and chapter id -1, and these values are sent to the
        // server unchanged.
        mComic_id = intent.getIntExtra(INTENT_COMIC_ID, 0);
        mEp_id = intent.getIntExtra(INTENT_EP_ID, -1);
        mSource_class = intent.getStringExtra(INTENT_SOURCE_CLASS);
        Logger.i("ComicReaderActivity mComic_id: " + mComic_id + " ,mEp_id: " + mEp_id + " ,mSource_class: " + mSource_class);
        // initView must run before initData, because the reply handler writes to the title view
        // and list view that initView looks up.
        initView();
        initData(mEp_id);
    }

    /**
     * Requests one chapter's frames. The call returns at once, and the loading view is dismissed
     * in both the success and the failure callback. A reply with a non-zero status only closes the
     * loader, so the current chapter stays on screen.
     */
    private void initData(int ep_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bundle_id", "com.icomicohd.comi");
            jsonObject.put("comico_id", mComic_id);
            jsonObject.put("article_id", ep_id);
            String getdetaillurl = "http://api.comic-reader.example/kmk/index/GetDetail";
            NetManager.getInstance(mActivity).doPostWithJson(getdetaillurl, jsonObject.toString(), null, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    Logger.v("ComicReaderActivity onReqSuccess: \n" + result);
                    LoadingViewManager.dismiss(true);
                    try {
                        // A reply that is not valid JSON or lacks status or data ends in the catch
                        // below. If a frame lacks a field, the title set in initReaderData has
                        // already changed but the list keeps the old rows.
                        JSONObject obj = new JSONObject(result);
                        int status = obj.getInt("status");
                        if (status == 0) {
                            JSONObject detail = obj.getJSONObject("data");
                            initReaderData(detail);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e("ComicReaderActivity onReqSuccess Exception: " + e.getMessage());
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Logger.e("ComicReaderActivity onReqFailed: \n" + errorMsg);
                    LoadingViewManager.dismiss(true);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析章节数据并设置adapter
     * @param detail 接口返回的章节详情
     */
    private void initReaderData(JSONObject detail) throws JSONException {
        // Rows keep the server order, so row i is frame i with its URL and pixel size.
        ArrayList<ReaderBean> list = new ArrayList<>();
        JSONObject extend_info = detail.getJSONObject("extend_info");
        mEp_title = extend_info.getString("ep_title");
        mTv_reader_title.setText(mEp_title);
        mFrame_list_array = detail.getJSONArray("frame_list");
        for (int i = 0; i < mFrame_list_array.length(); i++) {
            JSONObject frame = (JSONObject) mFrame_list_array.get(i);
            ReaderBean readerBean = new ReaderBean();
            readerBean.frame_url =  frame.getString("frame_url");
            readerBean.frame_width =  frame.getInt("frame_width");
            readerBean.frame_height =  frame.getInt("frame_height");
            list.add(i, readerBean);
        }

        // The adapter is created once and reused for later chapters; setDatas swaps its rows.
        if (mReaderAdapter == null) {
            mReaderAdapter = new ReaderAdapter(mActivity);
        }
        mReaderAdapter.setDatas(list);
        mReader_content_list.setAdapter(mReaderAdapter);
        // The restore runs after setAdapter so that setSelectionFromTop has rows to position.
        restoreLocation();
        mReader_content_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This fires once when a fling or drag comes to rest.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){ //如果滑动状态为静止时
                    // Writing only at rest, rather than in onScroll, limits preference writes to
                    // one per gesture.
                    saveReadCache();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 保存漫画阅读缓存
     */
    private void saveReadCache() {
        try {
            int reader_index =  mReader_content_list.getFirstVisiblePosition(); //获取当前显示的第一Item的索引
            View first_child = mReader_content_list.getChildAt(0);
            int reader_top = 0;
            // Before the list has laid out any children, getChildAt(0) is null and the offset
            // stays 0.
            if (first_child != null) {
                reader_top = first_child.getTop(); //获取一个Item顶部的Y坐标值
            }
            JSONObject reader_locate = new JSONObject();
            JSONObject reader_info = new JSONObject();
            reader_info.put(EP_ID,mEp_id);
            reader_info.put(EP_TITLE,mEp_title);
            reader_info.put(READER_INDEX,reader_index);
            reader_info.put(READER_TOP,reader_top);
            reader_locate.put(String.valueOf(mComic_id),reader_info);
            SPUtil.setStringSP(mActivity,COMIC_READER_LOCATE,reader_locate.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复漫画阅读保存的位置
     */
    private void restoreLocation() {
        try {
            String reader_locate_info = SPUtil.getStringSP(mActivity, COMIC_READER_LOCATE);
            if (!TextUtils.isEmpty(reader_locate_info)) { //假如SP文件中有返回该对象
                JSONObject jsonObject = new JSONObject(reader_locate_info); //传入一个字符串生成JSONObject
                JSONObject comic_cache = jsonObject.getJSONObject(String.valueOf(mComic_id)); //通过Key取出一个JSONObject对象,
                int reader_index = comic_cache.getInt(READER_INDEX);
                int reader_top = comic_cache.getInt(READER_TOP);
                String cache_ep_title = comic_cache.getString(EP_TITLE);
                // A different title means a different chapter, so instead of restoring, the
                // current position is saved and the entry now names this chapter.
                if (!mEp_title.equals(cache_ep_title)) {
                    saveReadCache();
                } else {
                    mReader_content_list.setSelectionFromTop(reader_index, reader_top);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initView() {
        findViewById(R.id.iv_reader_back).setOnClickListener(this);
        findViewById(R.id.iv_reader_list).setOnClickListener(this);
        mTv_reader_title = (TextView) findViewById(R.id.tv_reader_title);
        mReader_content_list = (BaseListView) findViewById(R.id.reader_content_list);
        findViewById(R.id.read_bottom_optarea_left2).setOnClickListener(this);
        findViewById(R.id.read_bottom_optarea_right2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_reader_back:
                mActivity.finish();
                break;
            case R.id.iv_reader_list:
                // The popup receives the chapter list and mItemListener, through which a picked
                // chapter gets loaded.
                getDetailsData(mComic_id, new ComicDetailsEpListCallback() {
                    @Override
                    public void onGetEpList(JSONArray ep_list_array) {
                        if (ep_list_array != null) {
                            ReaderDirListPop.getInstance().showReaderDirPopup(mActivity, mEp_id, mComic_id, ep_list_array,mItemListener);
                        } else {
                            Toast.makeText(mActivity, "网络繁忙,请重试!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.read_bottom_optarea_left2: //上一章
                // An id of 0 never requests a previous chapter. getComicData also refuses the first chapter.
                if (mEp_id != 0) {
                    getComicData(false);
                }
                break;
            case R.id.read_bottom_optarea_right2: //下一章
                // The outer fetch fills mEp_list_array, so the getDetailsData call inside
                // getComicData normally answers from it without a second request; the array passed
                // here is not used.
                getDetailsData(mComic_id, new ComicDetailsEpListCallback() {
                    @Override
                    public void onGetEpList(JSONArray ep_list_array) {
                        getComicData(true);
                    }
                });
                break;
        }
    }

    /**
     * 获取上下章的数据
     *
     * @param isGetNext true:获取下一章,false:获取上一章
     */
    private void getComicData(final boolean isGetNext) {
        getDetailsData(mComic_id, new ComicDetailsEpListCallback() {
            @Override
            public void onGetEpList(JSONArray ep_list_array) {
                // A null array means the chapter list could not be fetched.
                if (ep_list_array != null) {
                    // These bounds compare against the ids of the first and last entries of the
                    // chapter list.
                    if (!isGetNext && ep_list_array.length() > 0 && ep_list_array.optJSONObject(0).optInt(EP_ID) == mEp_id) {
                        Toast.makeText(mActivity, "您正处于第一章", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isGetNext && ep_list_array.length() > 0 && ep_list_array.optJSONObject(ep_list_array.length() - 1).optInt(EP_ID) == mEp_id) {
                        Toast.makeText(mActivity, "已经是最新章节了!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // Example: with chapter ids 101, 102 and 103 and mEp_id 102, going next
                        // matches at i 1 and loads 103, going back loads 101; mEp_id then takes
                        // that id.
                        for (int i = 0; i < ep_list_array.length(); i++) {
                            JSONObject ep = (JSONObject) ep_list_array.get(i);
                            int target_ep_id = ep.getInt(EP_ID);
                            if (target_ep_id == mEp_id) {
                                int get_ep_id;
                                if (isGetNext) {    // 下一章
                                    JSONObject cur_ep = (JSONObject) ep_list_array.get(i + 1);
                                    get_ep_id = cur_ep.getInt(EP_ID);
                                } else {        // 上一章
                                    JSONObject cur_ep = (JSONObject) ep_list_array.get(i - 1);
                                    get_ep_id = cur_ep.getInt(EP_ID);
                                }
                                mCurrent_ep_id = get_ep_id;
                                // initData is asynchronous, so the notifyDataSetChanged below
                                // redraws the old rows; the new chapter appears when its reply
                                // arrives.
                                initData(get_ep_id);
                                if (mReaderAdapter != null) {
                                    mReaderAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // mEp_id takes the new id here, before the new chapter's reply has
                        // arrived.
                        mEp_id = mCurrent_ep_id;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mActivity, "网络繁忙,请重试!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Called by the directory popup with the chosen chapter; only ep_id is used, and mEp_id is set
     * before the load starts.
     */
    ItemListener mItemListener = new ItemListener() {
        @Override
        public void onClick(int id,int ep_id, int comic_id) {
            mEp_id = ep_id;
            initData(mEp_id);
        }
    };


    /**
     * Chapter list held by this activity; after the first successful reply it is kept for the
     * activity's lifetime, so later calls skip the request.
     */
    private JSONArray mEp_list_array = null;
    /**
     * Answers from one of three sources, in order: the list held by ComicDetailsActivity when this
     * screen was opened from there, the list cached in mEp_list_array, or a catalog request. The
     * first two call back synchronously, the third later. mSource_class is dereferenced first, so
     * the intent must carry source_class.
     */
    private void getDetailsData(int comic_id,final ComicDetailsEpListCallback callback) {
        if (mSource_class.equals("ComicDetailsActivity") && ComicDetailsActivity.ep_list_array != null) { //从详情页进入且详情页已获取到章节列表时直接使用
            mEp_list_array = ComicDetailsActivity.ep_list_array;
            callback.onGetEpList(mEp_list_array);
        } else {
            if (mEp_list_array != null) {
                callback.onGetEpList(mEp_list_array);
            } else {
                try{
                    LoadingViewManager.load(mActivity);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bundle_id", "com.icomicohd.comi");
                    jsonObject.put("comico_id", comic_id);
                    String getcataloglurl = "http://api.comic-reader.example/kmk/index/GetCatalog";
                    NetManager.getInstance(mActivity).doPostWithJson(getcataloglurl, jsonObject.toString(), null, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            Logger.v("ComicReaderActivity onReqSuccess: \n" + result);
                            LoadingViewManager.dismiss(true);
                            try {
                                JSONObject obj = new JSONObject(result);
                                int status = obj.getInt("status");
                                if (status == 0) {
                                    JSONObject data = obj.getJSONObject("data");
                                    mEp_list_array = data.getJSONArray("ep_list");
                                    callback.onGetEpList(mEp_list_array);
                                } else {
                                    callback.onGetEpList(null);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger.e("ComicReaderActivity onReqSuccess Exception: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            Logger.e("ComicReaderActivity onReqFailed: \n" + errorMsg);
                            LoadingViewManager.dismiss(true);
                            callback.onGetEpList(null);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The directory button and getComicData treat a null array as a failed fetch and show a retry
     * toast.
     */
    public interface ComicDetailsEpListCallback{
        void onGetEpList(JSONArray ep_list_array);
    }

    @Override
    public void onBackPressed() {
        if (ReaderDirListPop.getInstance().isPopupWindowShow()) { //popupWindow显示时只关闭popupWindow
            //点击返回键，关闭popupWindow
            ReaderDirListPop.getInstance().dismissPopupWindow();
        } else {
            mActivity.finish();
        }
    }
}
