/*
 * Draws the pull-to-refresh header and keeps its two states, normal and loading. While the state
 * is normal, onScroll takes the pull height, caps it at the header height from resources, switches
 * the hint image between its pull and release variants and scrolls the inner layout to reveal that
 * much of it. startLoading switches to loading and starts the frame animation. finishLoading
 * returns to normal, and callers then call onScroll(0) to hide the header. Each hint image has a
 * normal and a white variant, chosen by the text style.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;

public class PullRefreshView extends RelativeLayout {

    /**
     * Pull gain: each pixel of finger travel moves the list by half a pixel.
     */
    public static final float   RESISTANCE = 0.5f;       /* 移动时的阻尼系数 */

    private static final int POST_HEAD_VIEW_STATE_NORMAL = 0;
    private static final int POST_HEAD_VIEW_STATE_LOADING = 1;

    @BindView(R.id.pull_refresh_loading_layout)
    LinearLayout mLayoutLoading;
    @BindView(R.id.pull_refresh_loading)
    ImageView mImgLoading;
    @BindView(R.id.pull_refresh_txt)
    ImageView mImgText;

    private int mNormalHeight = 0;
    /**
     * Last pull height given to onScroll, capped at getNormalHeight(); isOverLoadingHeight reads
     * it.
     */
    private int mScrollHeight = 0;

    private int mHeadViewState = POST_HEAD_VIEW_STATE_NORMAL;

    public static final int TEXT_STYLE_NORMAL = 0;
    public static final int TEXT_STYLE_WHITE = 1;
    private int mTxtStyle = TEXT_STYLE_NORMAL;

    public PullRefreshView(Context context) {
        super(context);
        initView(context, null);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        LayoutInflater.from(context).inflate(R.layout.pull_refresh_view, this);
        // Fills the BindView fields from the inflated views, so it has to come after the inflate
        // call.
        ButterKnife.bind(this);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PullRefreshStyle);
            try {
                // Index 0 of the style array is read as the text style; any value other than
                // TEXT_STYLE_WHITE selects the normal images.
                mTxtStyle = ta.getInteger(0, TEXT_STYLE_NORMAL);
                // 默认状态
                if (mTxtStyle != TEXT_STYLE_WHITE) {
                    mImgText.setImageResource(R.drawable.pull_loading_txt_pre);
                } else {
                    mImgText.setImageResource(R.drawable.pull_loading_txt_pre_white);
                }
            } finally {
                ta.recycle();
            }
        }

        Drawable drawable = mImgLoading.getDrawable();
        // Stops the frame animation so that it runs only after startLoading.
        if (drawable != null && drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    private void pre() {
        if (mImgText == null) return;
        if (mTxtStyle != TEXT_STYLE_WHITE) {
            mImgText.setImageResource(R.drawable.pull_loading_txt_pre);
        } else {
            mImgText.setImageResource(R.drawable.pull_loading_txt_pre_white);
        }

    }
    private void loading() {
        if (mImgText == null) return;
        if (mTxtStyle != TEXT_STYLE_WHITE) {
            mImgText.setImageResource(R.drawable.pull_loading_txt_loading);
        } else {
            mImgText.setImageResource(R.drawable.pull_loading_txt_loading_white);
        }

    }
    private void over() {
        if (mImgText == null) return;
        if (mTxtStyle != TEXT_STYLE_WHITE) {
            mImgText.setImageResource(R.drawable.pull_loading_txt_over);
        } else {
            mImgText.setImageResource(R.drawable.pull_loading_txt_over_white);
        }
    }

    public void onScroll(int scrollHeight) {
        // Pull updates are ignored during loading, so the header holds still until finishLoading.
        if (mHeadViewState != POST_HEAD_VIEW_STATE_NORMAL) {
            // 非静止状态下不动作
            return;
        }
        mScrollHeight = scrollHeight;
        if (mScrollHeight > getNormalHeight()) {
            // 到达顶端
            mScrollHeight = getNormalHeight();
            // 停留在未松手状态
            if (mHeadViewState == POST_HEAD_VIEW_STATE_LOADING) {
                loading();
            } else{
                over();
            }
        } else {
            // 在拖动区域
            if (mHeadViewState == POST_HEAD_VIEW_STATE_LOADING) {
                loading();
            } else{
                pre();
            }
        }
        mLayoutLoading.setVisibility(mScrollHeight > 0 ? VISIBLE : GONE);
        // With a normal height of 120 and a pull of 30, the content is scrolled up by 90; at a
        // pull of 120 or more the offset is 0 and the whole header shows.
        mLayoutLoading.scrollTo(0, getNormalHeight() - mScrollHeight);
    }

    /*
     *  开始Loading 动画
     */
    public void startLoading() {
        if (mHeadViewState == POST_HEAD_VIEW_STATE_LOADING) {
            return;
        }
        mHeadViewState = POST_HEAD_VIEW_STATE_LOADING;

        if (mImgLoading != null) {
            ((AnimationDrawable) mImgLoading.getDrawable()).start();
        }
        loading();
    }
    /*
     *  结束Loading状态, 置为待命状态
     */
    public void finishLoading() {
        // Leaves the pull height as it was; callers follow with onScroll(0), which acts only once
        // the state is back to normal.
        mHeadViewState = POST_HEAD_VIEW_STATE_NORMAL;
        if (mImgLoading != null) {
            ((AnimationDrawable) mImgLoading.getDrawable()).stop();
            pre();
        }
    }
    /*!
        \brief 获取头部显示的高度
     */
    public int getNormalHeight() {
        // 0 means the height is not loaded yet; the dimension is read once and then cached.
        if (mNormalHeight == 0) {
            mNormalHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_lenght);
        }
        return mNormalHeight;
    }
    /*!
        \brief 判断是否可触发刷新
     */
    public boolean isOverLoadingHeight() {
        // The nonzero check stops a zero pull from counting as past the threshold if the height
        // resolves to 0.
        return mScrollHeight != 0 && mScrollHeight >= getNormalHeight();
    }

    /*!
        \brief 设置文字样式
     */
    public void setTextStyle(int style) {
        if (mImgText == null) return;
        // Shows the pull variant whatever state the header is in.
        mTxtStyle = style;
        // 默认状态
        if (mTxtStyle != TEXT_STYLE_WHITE) {
            mImgText.setImageResource(R.drawable.pull_loading_txt_pre);
        } else {
            mImgText.setImageResource(R.drawable.pull_loading_txt_pre_white);
        }
    }
}
