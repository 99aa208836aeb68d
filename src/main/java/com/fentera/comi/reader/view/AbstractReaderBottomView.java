/*
 * Bottom bar of the reader. Subclasses build the layout in initView and call onViewInited to bind
 * the shared views; after that, callers drive the bar through the IReaderBottomView methods. Taps
 * on praise, favor, share and the previous/next areas go to the single IReaderBottomViewListener,
 * and most are also reported to ReaderStat. The bar also hosts the episode comment view, a
 * recommendation strip and a bottom ad slot. The ad object is created lazily from a ViewStub and
 * reports show and click events back to this view.
 */
package com.fentera.comi.reader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.ad.AbstractAd;
import com.fentera.ad.IAdListener;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.model.AdContent;
import com.fentera.comi.data.model.ComicContent;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.reader.ComiReaderGlue;
import com.fentera.comi.reader.R;
import com.fentera.comi.reader.stat.ReaderStat;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ConvertTool;

import java.util.List;

public abstract class AbstractReaderBottomView extends LinearLayout implements IReaderBottomView, View.OnClickListener, IAdListener {
    protected ReaderPostView mPostView;
    /**
     * Holds the content passed to the most recent prepareEPAd, even when that content is invalid;
     * clearEpAd resets it to null.
     */
    private AdContent mAdContent = null;

    // Layouts
    protected View mLayoutFirstLine;
    // 分享层
    protected View mLayoutShare;
    protected View mLayoutBottom;
    protected ThreeVRecommendView mPosterRecommends;
    protected View mTvRecommenTip;
    // TextView
    protected TextView mTxtPraise;
    protected TextView mTxtFavor;
    protected TextView mTxtLeft2;
    protected TextView mTxtRight2;
    // ImageView
    protected ImageView mImgPraise;
    protected ImageView mImgFavor;
    protected ImageView mIvPrevious;
    protected ImageView mIvNext;

    /**
     * 底部广告的占位
     */
    protected ViewStub mAdViewStub;

    protected IReaderBottomViewListener mListener;

    /**
     * 底部广告
     */
    protected AbstractAd mAd;

    public AbstractReaderBottomView(Context context) {
        super(context);
        initView(context);
    }

    public AbstractReaderBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Called from both constructors, so it runs inside the superclass constructor chain, before
     * any field initializer declared in a subclass has run.
     */
    protected abstract void initView(Context context);

	@Override
	public View getView() {
		return this;
	}

    @Override
    public void setListener(IReaderBottomViewListener listener) {
        mListener = listener;
    }

    // ////////////////////////////////////////////////////////////////////////
    @SuppressLint("SetTextI18n")
    @Override
    public void setPraiseCount(int count) {
        // ConvertTool.convertLargeNumber formats the count, which is then joined with a literal
        // suffix instead of a string resource; the SetTextI18n suppression covers that literal.
        mTxtPraise.setText(ConvertTool.convertLargeNumber(count) + " 赞");
    }

    @Override
    public void setBottomPraiseImageRes(int resId) {
        mImgPraise.setImageResource(resId);
    }

    @Override
    public void updateEpChange(boolean hasPrev, boolean hasNext) {
        // Each arrow icon and its label are toggled together, so both halves of a previous/next
        // control share one enabled state.
        this.mIvPrevious.setEnabled(hasPrev);
        this.mIvNext.setEnabled(hasNext);

        this.mTxtLeft2.setEnabled(hasPrev);
        this.mTxtRight2.setEnabled(hasNext);

        // Share row visibility is applied again from AppInfo.SUPPORT_SHARE on every episode
        // update; a layout without the share row skips this step.
        if (mLayoutShare != null) {
            if (AppInfo.SUPPORT_SHARE) {
                mLayoutShare.setVisibility(View.VISIBLE);
            } else {
                mLayoutShare.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateFavorStatus(boolean fav) {
        // Label and icon switch together; in the favored state the label offers cancelling.
        if (fav) {
            mTxtFavor.setText(R.string.read_btn_favor_cancel);
            mImgFavor.setImageResource(R.drawable.read_bottom_favored);
        } else {
            mTxtFavor.setText(R.string.read_btn_favor);
            mImgFavor.setImageResource(R.drawable.read_bottom_tofavor);
        }
    }

    @Override
    public void gonePrasieMark() {
        // Hides the whole first row of the bar, not only the praise mark.
        mLayoutFirstLine.setVisibility(GONE);
    }

    @Override
    public void showRecommend(List<ComicContent> list) {
        mTvRecommenTip.setVisibility(VISIBLE);
        mPosterRecommends.setVisibility(VISIBLE);

        mPosterRecommends.setComicsContent(list);
    }

    @Override
    public void hideRecommend() {
        mTvRecommenTip.setVisibility(GONE);
        mPosterRecommends.setVisibility(GONE);

        // Passing null also clears the strip's previous list, not just its visibility.
        mPosterRecommends.setComicsContent(null);
    }

    protected void onViewInited() {
        // The views bound here without a null check are dereferenced directly by other methods, so
        // every subclass layout must contain them: the text and image views, the recommend strip,
        // the post view and the ad stub. The share row and the two navigation areas are optional.
        mLayoutBottom = findViewById(R.id.layout_read_bottom);
        // TextView
        mTxtPraise = (TextView) findViewById(R.id.tv_read_bottom_txt_praise);
        mTxtFavor = (TextView) findViewById(R.id.tv_read_bottom_txt_favor);
        // Previous & Next
        mTxtLeft2 = (TextView) findViewById(R.id.iv_read_bottom_txt_left2);
        mTxtRight2 = (TextView) findViewById(R.id.iv_read_bottom_txt_right2);
        // ImageView
        mImgPraise = (ImageView) findViewById(R.id.iv_read_bottom_icon_praise);
        mImgFavor = (ImageView) findViewById(R.id.iv_read_bottom_icon_favor);
        mIvPrevious = (ImageView) findViewById(R.id.iv_read_bottom_icon_left2);
        mIvNext = (ImageView) findViewById(R.id.iv_read_bottom_icon_right2);
        // Layouts
        mLayoutFirstLine = findViewById(R.id.layout_read_bottom_firstline);
        mTvRecommenTip = findViewById(R.id.read_bottom_recommend_title);
        mPosterRecommends = (ThreeVRecommendView) findViewById(R.id.read_bottom_three_vertical_view);
        mPostView = (ReaderPostView) findViewById(R.id.reader_bottom_postview);
        // 分享
        mLayoutShare = findViewById(R.id.read_bottom_layout_share);
        // 广告
        mAdViewStub = (ViewStub) findViewById(R.id.read_bottom_ad_stub);

        // ///////////////////////////////////////
        mImgPraise.setOnClickListener(this);
        mImgFavor.setOnClickListener(this);

        if (!AppInfo.SUPPORT_SHARE && mLayoutShare != null) {
            mLayoutShare.setVisibility(View.GONE);
        }

        // Clicks are bound to the share icon and to the whole previous/next areas, not to the
        // arrow icons; onClick tells them apart by view id.
        View v = findViewById(R.id.iv_read_bottom_icon_share);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.read_bottom_optarea_right2);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.read_bottom_optarea_left2);
        if (v != null) {
            v.setOnClickListener(this);
        }

        // Both navigation directions start disabled until the caller reports the episode's
        // neighbours.
        updateEpChange(false, false);

        // Taps in the recommendation strip are relayed with the comic id, and dropped while no
        // listener is set.
        mPosterRecommends.setListener(new ThreeVRecommendView.ThreeVRecommendViewListener() {
            @Override
            public void onComicClick(long comicid) {
                if (mListener != null) {
                    mListener.onRecommendComicClick(comicid);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Without a listener nothing runs, including the stat reports.
        if (mListener == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_read_bottom_icon_share) {
            mListener.onShareTipClick();
            ReaderStat.reportReadBarAction("底部分享");
        } else if (id == R.id.iv_read_bottom_icon_praise) {
            mListener.onPraiseBtnClick();
            ReaderStat.reportReadBarAction("点赞");
        } else if (id == R.id.iv_read_bottom_icon_favor) {
            // Favor taps are forwarded but not reported to ReaderStat.
            mListener.onFavorClick();
        } else if (id == R.id.read_bottom_optarea_left2) {
            mListener.onPreviousClick();
            ReaderStat.reportReadBarAction("底部上一话");
        } else if (id == R.id.read_bottom_optarea_right2) {
            mListener.onNextClick();
            ReaderStat.reportReadBarAction("底部下一话");
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // region 留言相关

    @Override
    public void showEpPost(PostInfo pi, UserInfo ui, boolean havePage) {
        mPostView.setVisibility(VISIBLE);
        mPostView.updatePostData(pi, ui, havePage);
    }

    @Override
    public void hideEpPost() {
        mPostView.setVisibility(GONE);
    }
    // endregion
    // ////////////////////////////////////////////////////////////////////////

    // /////////////////////////////////////////////////////////////////////////
    @Override
    public void prepareEPAd(AdContent ac) {
        mAdContent = ac;
        // Only non-null content that reports itself valid prepares an ad. The ad slot is inflated
        // from its stub once and reused for every later episode. This view registers for the ad's
        // show, click and close callbacks.
        if (mAdContent != null && mAdContent.isValid()) {
            if (mAd == null) {
                // createAd may yield null, hence the next check. Because mAd then stays null,
                // creation is tried again on the next valid prepareEPAd.
                mAd = ComiReaderGlue.createAd(mAdViewStub, mAdContent, 1);
            }
            if (mAd != null) {
                mAd.setListener(this);
                mAd.prepareAd(mAdContent);
            }
        }
    }

    @Override
    public void clearEpAd() {
        // Only the content reference is dropped. mAd stays assigned: a later prepareEPAd reuses it.
        mAdContent = null;
        if (mAd != null) {
            mAd.clearAd();
        }
    }

    @Override
    public void loadEpAd() {
        // 位于底部, 直接加载
        if (mAd != null) {
            // Does nothing until prepareEPAd has created an ad.
            mAd.loadAd();
        }
    }

    @Override
    public void hideEpAd() {
        // Acts on the stub itself and leaves mAd untouched. Once an Android ViewStub has been
        // inflated, its visibility is passed on to the inflated view.
        mAdViewStub.setVisibility(View.GONE);
    }

    @Override
    public void onAdClick(AdContent ac) {
        // Clicks are routed by content_type. AdMob clicks are not recorded and GDT clicks are only
        // reported. Any other type first runs the content's action through ComiReaderGlue with a
        // reader_ad StatInfo, then is reported under its own source tag.
        if (ac != null && getContext() != null) {
            switch (ac.content_type) {
                case BaseData.CONTENT_TYPE_ADMOB_AD:
                    break;
                case BaseData.CONTENT_TYPE_GDT_AD: {
                    ReaderStat.reportAdClick(ac.content_id, "gdt");
                    break;
                }
                default: {
                    ComiReaderGlue.handleContentAction(getContext(), ac, new StatInfo("reader_ad", "底部广告"));
                    ReaderStat.reportAdClick(ac.content_id, "comicool");
                    break;
                }
            }

        }
    }

    @Override
    public void onAdShow(AdContent ac) {
        // Uses the same type mapping as onAdClick but runs no action: AdMob shows are not
        // reported, while GDT and all other types are reported under their own source tags.
        if (ac != null) {
            switch (ac.content_type) {
                case BaseData.CONTENT_TYPE_ADMOB_AD:
                    break;
                case BaseData.CONTENT_TYPE_GDT_AD: {
                    ReaderStat.reportAdShow(ac.content_id, "gdt");
                    break;
                }
                default: {
                    ReaderStat.reportAdShow(ac.content_id, "comicool");
                }
            }

        }
    }

    @Override
    public void onAdClose() {
        // 底部广告不处理关闭
    }
}
