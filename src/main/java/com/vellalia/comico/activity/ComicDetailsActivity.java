/*
 * Shows a comic's cover, title, description and episode list fetched from a catalog endpoint, then
 * starts the reader at a chosen episode or at the saved reading position. onCreate shows the
 * loading view and posts the comic id. On a status-0 reply, initCataLogData fills the views,
 * builds the adapter, stores the episodes in the static ep_list_array and calls getLocalCache.
 * getLocalCache reads the saved position for this comic from shared preferences, sets mEp_id for
 * the start button and highlights the matching row. onResume repeats that lookup only after a
 * successful reply. Row clicks come back through mComicDetailsItemListener and open the reader at
 * that row's episode.
 */
package com.vellalia.comico.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.icomicohd.comi.R;
import com.vellalia.comico.adapter.ComicDirAdapter;
import com.vellalia.comico.bean.ComicDirBean;
import com.vellalia.comico.image.ImageUrlCalculator;
import com.vellalia.comico.listener.ComicDetailsItemListener;
import com.vellalia.comico.utils.GlideUtils;
import com.vellalia.comico.utils.SPUtil;
import com.vellalia.comico.view.BaseListView;
import com.vellalia.comico.view.LoadingViewManager;
import com.vellalia.sdk.core.http.NetManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComicDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LeyoGameSDK";
    private Activity mActivity;

    private TextView mTv_comic_title;
    private TextView mTv_comicinfo_base_intro;
    private ImageView mIv_comic_detail_bg;
    private BaseListView mLv_comic_dir;
    private TextView mDetailspage_btn_start;
    private ComicDirAdapter mComicDirAdapter;

    /**
     * -1 means no saved reading position. The start button then opens the first episode.
     */
    private int mEp_id = -1;
    /**
     * Becomes true only after initCataLogData completes without a JSONException. Until then
     * onResume skips getLocalCache, which needs the adapter and the episode array.
     */
    private boolean isRequestServerData = false;

    /**
     * Static, so it outlives this activity instance. It is replaced on each successful catalog
     * reply and read by getLocalCache and by the start button.
     */
    public static JSONArray ep_list_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_details);
        mActivity = this;
        LoadingViewManager.load(mActivity);
        initView();
        // Defaults to 0 when the extra is absent, and that 0 is still sent in the request.
        int comic_id = getIntent().getIntExtra("comic_id", 0);
        Logger.i("ComicDetailsActivity comic_id: " + comic_id);
        initData(comic_id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved position can change while the reader is open, so it is re-applied on return.
        // This only happens once a catalog reply has filled the list, because that is when the
        // adapter and ep_list_array are set.
        if (isRequestServerData)
            getLocalCache();
    }

    /**
     * Taken from the reply's comic_info rather than the intent extra. The cache key and the reader
     * extras therefore use the server's id.
     */
    private int mComic_id;

    private void initData(int comic_id) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bundle_id", "com.icomicohd.comi");
            jsonObject.put("comico_id", comic_id);
            // The callback hides the loading view on both outcomes. On failure, on a non-zero
            // status or on a parse error, the views stay empty and isRequestServerData stays
            // false.
            NetManager.getInstance(mActivity).doPostWithJson("http://api.catalog.example/kmk/index/GetCatalog", jsonObject.toString(), null, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String msg) {
                    Logger.v("ComicDetailsActivity onReqSuccess: \n" + msg);
                    LoadingViewManager.dismiss(true);
                    try {
                        JSONObject msgObj = new JSONObject(msg);
                        // Any status other than 0 is dropped silently, with no log and no message
                        // to the user.
                        if (msgObj.getInt("status") == 0) {
                            JSONObject dataObj = msgObj.getJSONObject("data");
                            initCataLogData(dataObj);
                            isRequestServerData = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e("ComicDetailsActivity onReqSuccess Exception: " + e.getMessage());
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Logger.e("ComicDetailsActivity onReqFailed: \n" + errorMsg);
                    LoadingViewManager.dismiss(true);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化数据
     *
     * @param dataObj
     */
    private void initCataLogData(JSONObject dataObj) throws JSONException {
        JSONObject comicInfoObj = dataObj.getJSONObject("comic_info");
        String comic_title = comicInfoObj.getString("comic_title");
        String comic_desc = comicInfoObj.getString("comic_desc");
        String comic_cover_url = comicInfoObj.getString("comic_cover_url");
        mComic_id = comicInfoObj.getInt("comic_id");

        mTv_comic_title.setText(comic_title);
        mTv_comicinfo_base_intro.setText(comic_desc);
        ArrayList<ComicDirBean> lists = new ArrayList<>();

        GlideUtils.loadImg(mActivity, ImageUrlCalculator.makeSuitableWidthBaseImageUrl(comic_cover_url, 1, true), 0, mIv_comic_detail_bg);
        ep_list_array = dataObj.getJSONArray("ep_list");
        // Each ep_list entry becomes a bean at the same index, so list row i matches ep_list_array
        // index i. getLocalCache relies on this when it highlights a row by matching ep_id.
        for (int i = 0; i < ep_list_array.length(); i++) {
            final JSONObject ep_list_obj = (JSONObject) ep_list_array.get(i);

            ComicDirBean comicDirBean = new ComicDirBean();
            comicDirBean.comic_id = mComic_id;
            comicDirBean.ep_id = ep_list_obj.getInt("ep_id");
            comicDirBean.ep_title = ep_list_obj.getString("ep_title");
            comicDirBean.update_time = ep_list_obj.getInt("update_time");
            lists.add(i, comicDirBean);
        }
        mComicDirAdapter = new ComicDirAdapter(mActivity);
        mComicDirAdapter.setDatas(lists);
        mComicDirAdapter.setListener(mComicDetailsItemListener);
        mLv_comic_dir.setAdapter(mComicDirAdapter);
        // Called last because getLocalCache dereferences mComicDirAdapter and ep_list_array, which
        // are both set just above.
        getLocalCache();
    }

    private void getLocalCache() {
        try {
            // The preference holds one JSON object for all comics, keyed by comic id, e.g.
            // {"12":{"ep_id":5}} gives mEp_id 5 for comic 12. An empty string skips everything, so
            // the button text and selection stay as they were.
            String cache_string = SPUtil.getStringSP(mActivity, "comic_reader_locate");
            if (!TextUtils.isEmpty(cache_string)) {
                JSONObject cache_obj = new JSONObject(cache_string);
                Logger.i("ComicDetailsActivity getLocalCache: " + cache_obj);
                if (cache_obj.has(String.valueOf(mComic_id))) {
                    JSONObject item_object = cache_obj.getJSONObject(String.valueOf(mComic_id));
                    // A stored ep_id of -1 keeps the start label. The start button then picks the
                    // first episode itself.
                    mEp_id = item_object.getInt("ep_id");
                    if (mEp_id == -1) {
                        mDetailspage_btn_start.setText("开始阅读");
                    } else {
                        mDetailspage_btn_start.setText("继续阅读");
                    }
                    try {
                        // The loop never breaks, so if an ep_id repeats, the last matching index
                        // stays selected. If nothing matches, mEp_id is still set but no row is
                        // highlighted.
                        for (int i = 0; i < ep_list_array.length(); i++) {
                            final JSONObject ep_list_obj = (JSONObject) ep_list_array.get(i);
                            if (ep_list_obj.getInt("ep_id") == mEp_id) {
                                mLv_comic_dir.setSelection(i);
                                mComicDirAdapter.setSelectedPosition(i);
                                mComicDirAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No entry for this comic: the first row is highlighted and mEp_id keeps
                    // whatever value it already had.
                    Logger.e("ComicDetailsActivity no local cache");
                    mDetailspage_btn_start.setText("开始阅读");
                    mLv_comic_dir.setSelection(0);
                    mComicDirAdapter.setSelectedPosition(0);
                    mComicDirAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("ComicDetailsActivity getLocalCache Exception: " + e.getMessage());
        }
    }

    private void initView() {
        mTv_comic_title = (TextView) findViewById(R.id.tv_comic_title);
        mTv_comicinfo_base_intro = (TextView) findViewById(R.id.tv_comicinfo_base_intro);
        mIv_comic_detail_bg = (ImageView) findViewById(R.id.iv_comic_detail_bg);
        findViewById(R.id.detailspage_btn_back).setOnClickListener(this);
        mDetailspage_btn_start = (TextView) findViewById(R.id.detailspage_btn_start);
        mDetailspage_btn_start.setOnClickListener(this);
        mLv_comic_dir = (BaseListView) findViewById(R.id.lv_comic_dir);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detailspage_btn_back:
                mActivity.finish();
                break;
            case R.id.detailspage_btn_start:
                Intent intent = new Intent(mActivity, ComicReaderActivity.class);
                intent.putExtra("source_class", "ComicDetailsActivity");
                intent.putExtra("comic_id", mComic_id);
                // With a saved position the reader opens there. Otherwise it opens at the first
                // entry's ep_id, or at 1 when the array is null or empty or the entry has no
                // ep_id.
                if (mEp_id != -1) {
                    intent.putExtra("ep_id", mEp_id);
                } else {
                    intent.putExtra("ep_id", ep_list_array != null && ep_list_array.length() > 0
                            ? ep_list_array.optJSONObject(0).optInt("ep_id", 1) : 1);
                }
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * The adapter reports row clicks with the clicked view id and that row's comic and episode
     * ids. Only the ll_dir_bg id opens the reader; any other id is ignored.
     */
    ComicDetailsItemListener mComicDetailsItemListener = new ComicDetailsItemListener() {
        @Override
        public void onClick(int id, int itemIndex, int comic_id, int ep_id) {
            switch (id) {
                case R.id.ll_dir_bg:
                    Intent intent = new Intent(mActivity, ComicReaderActivity.class);
                    intent.putExtra("source_class", "ComicDetailsActivity");
                    intent.putExtra("comic_id", comic_id);
                    intent.putExtra("ep_id", ep_id);
                    startActivity(intent);
                    break;
            }
        }
    };

}
