/*
 * Shows the header of a recommendation area. updateRecArea stores the area, fills the main and sub
 * titles, picks an icon and a background for the "more" label by the area's style, and shows or
 * hides parts according to its flags. Clicks anywhere on the header layout, wired through
 * ButterKnife in initView, reach handleClick, which runs the stored area's action through
 * ComiData.handleAreaAction. Both methods read the same mRecArea, so a click acts on whichever
 * area was set last.
 */
package com.fentera.comi.view.recarea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.R;
import com.fentera.comi.data.ComiData;
import com.fentera.comi.data.model.RecArea;

/**
 * 推荐区域标题
 */
public class TitleView extends RelativeLayout {
    private final static String TAG = "system.out";

    @BindView(R.id.rec_titleview_txt_main)
    TextView mTxtMain;

    @BindView(R.id.rec_titleview_txt_sub)
    TextView mTxtSub;

    @BindView(R.id.rec_titleview_icon)
    ImageView mImgIcon;

    @BindView(R.id.rec_titleview_more)
    TextView mTxtMore;

    @BindView(R.id.rec_titleview_layout)
    RelativeLayout mRLView;


    private RecArea mRecArea        = null;

    public TitleView(Context context) {
        super(context);
        initView(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void updateRecArea(RecArea recArea) {
        mRecArea = recArea;
        // A null area leaves every view as it was. Only mRecArea becomes null, and from then on
        // handleClick ignores clicks.
        if (mRecArea != null) {
            mTxtMain.setText(mRecArea.mAreaTitle);
            mTxtSub.setText(mRecArea.mSubTitle);

            // Each of the six known styles has its own icon and selector; any other value, for
            // example 0 or 7, falls back to the style-2 pair.
            switch (mRecArea.mAreaStyle) {
                case RecArea.AREA_STYLE_1:
                    mImgIcon.setImageResource(R.drawable.rec_area_title_ic1);
                    mTxtMore.setBackgroundResource(R.drawable.selector_btn_rec_titleview_more1);
                    break;
                case RecArea.AREA_STYLE_2:
                    mImgIcon.setImageResource(R.drawable.rec_area_title_ic2);
                    mTxtMore.setBackgroundResource(R.drawable.selector_btn_rec_titleview_more2);
                    break;
                case RecArea.AREA_STYLE_3:
                    mImgIcon.setImageResource(R.drawable.rec_area_title_ic3);
                    mTxtMore.setBackgroundResource(R.drawable.selector_btn_rec_titleview_more3);
                    break;
                case RecArea.AREA_STYLE_4:
                    mImgIcon.setImageResource(R.drawable.rec_area_title_ic4);
                    mTxtMore.setBackgroundResource(R.drawable.selector_btn_rec_titleview_more4);
                    break;
                case RecArea.AREA_STYLE_5:
                    mImgIcon.setImageResource(R.drawable.rec_area_title_ic5);
                    mTxtMore.setBackgroundResource(R.drawable.selector_btn_rec_titleview_more5);
                    break;
                case RecArea.AREA_STYLE_6:
                    mImgIcon.setImageResource(R.drawable.rec_area_title_ic6);
                    mTxtMore.setBackgroundResource(R.drawable.selector_btn_rec_titleview_more6);
                    break;
                default:
                    mImgIcon.setImageResource(R.drawable.rec_area_title_ic2);
                    mTxtMore.setBackgroundResource(R.drawable.selector_btn_rec_titleview_more2);
                    break;
            }
            // The "more" label appears only for clickable areas, matching handleClick, which
            // ignores areas that are not clickable.
            mTxtMore.setVisibility(mRecArea.mClickAble ? VISIBLE : GONE);
            // 活动区域隐藏标题
            if ("可米活动".equals(mRecArea.mAreaTitle)){
                // Hidden only for this area; any other area shows the layout again.
                mRLView.setVisibility(GONE);
            } else {
                mRLView.setVisibility(VISIBLE);
            }
        }
    }

    public void updateHomePageTitleViewSize(){
    }

    @OnClick(R.id.rec_titleview_layout)
    public void handleClick() {
        // The view that receives these clicks is the same header layout that updateRecArea hides
        // for the title checked below, so that area is both invisible and unresponsive.
        if (mRecArea != null && mRecArea.mClickAble) {
            mRecArea.getAreaAction();
            // 活动区域不响应点击
            if (!("可米活动".equals(mRecArea.mAreaTitle)))
            ComiData.handleAreaAction(getContext(), mRecArea);
        }
    }

    /**
     * title_view must be inflated into this view before binding, so the five bound ids exist when
     * ButterKnife looks them up.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.title_view,this);
        ButterKnife.bind(this);
    }
}
