/*
 * Lays out two recharge cards side by side, each with a small corner label, and passes the tapped
 * card's info to a listener. updateCardInfo must run first: it creates both card views and both
 * labels on first use, fills their text and resets mRootWidth so the next onMeasure sizes the
 * cards again. onMeasure and onLayout both call checkBase to load the spacing dimensions, then
 * size and place the cards in a row one interval below the top. A label whose card has status 0 is
 * a square badge at the card's top edge; any other status gives a tag one interval lower. onClick
 * maps the tapped card view back to its RechargeCardInfo.
 */
package com.fentera.comi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.data.model.RechargeCardInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.widget.LabelTextView;

public class RechargeCardItemView extends ViewGroup implements View.OnClickListener {
    /**
     * The card info passed on can be null when updateCardInfo was given null for that side, since
     * both card views exist and take clicks either way.
     */
    public interface IRechargeCardItemListener {
        void onCardItemClick(RechargeCardInfo cardInfo);
    }

    private View mViewLeft = null;
    private View mViewRight = null;

    private RechargeCardInfo mCardLeft = null;
    private RechargeCardInfo mCardRight = null;

    private TextView    mTxtTitleLeft = null;
    private TextView    mTxtTitleRight = null;
    private TextView    mTxtSubTitleLeft = null;
    private TextView    mTxtSubTitleRight = null;

    private LabelTextView mLabelLeft = null;
    private LabelTextView mLabelRight = null;

    /**
     * Width seen by the last measure pass; 0 makes the next pass compute the card sizes again.
     */
    private int mRootWidth = 0;
    /**
     * The spacing and size fields hold pixel sizes loaded by checkBase and stay 0 until then.
     */
    private int mSideGap = 0;
    private int mInterval = 0;
    private int mChildWidth = 0;
    private int mChildHeight = 0;
    private int mSoldoutSide = 0;

    private int mLabelTextSize = 0;

    private IRechargeCardItemListener mListener = null;

    public RechargeCardItemView(Context context) {
        super(context);
    }

    public void setListener(IRechargeCardItemListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Loads the spacing first, so the card width below is not computed from zero gaps.
        checkBase();

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The card sizes are worked out again only when the width changes or updateCardInfo has
        // run. For example, width 1080, side gap 30 and interval 20 give (1080 - 60 - 20) / 2 =
        // 500 per card.
        if (width != mRootWidth) {
            mRootWidth = width;
            mChildWidth = (mRootWidth - mSideGap*2 - mInterval)/2;
            mChildHeight = getResources().getDimensionPixelSize(R.dimen.vip_card_item_height);

            // Before the first updateCardInfo the card views are null and only the sizes are
            // stored.
            if (mViewLeft != null) {
                int widthSpec = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY);
                mViewLeft.measure(widthSpec, heightSpec);
            }

            if (mViewRight != null) {
                int widthSpec = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY);
                mViewRight.measure(widthSpec, heightSpec);
            }
        }

        if (mLabelLeft != null && mCardLeft != null) {
            mLabelLeft.setTextSize(mLabelTextSize);

            // Status 0 gives style 2 with at most 3 characters, measured as an exact square of
            // mSoldoutSide; any other status gives style 1 with up to 6 characters, measured with
            // this row's own specs instead of the card's size.
            if (mCardLeft.status == 0) {
                mLabelLeft.setStyle(2);
                mLabelLeft.setMaxLength(3);

                int widthSpec = MeasureSpec.makeMeasureSpec(mSoldoutSide, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(mSoldoutSide, MeasureSpec.EXACTLY);
                mLabelLeft.measure(widthSpec, heightSpec);
            }else{
                mLabelLeft.setStyle(1);
                mLabelLeft.setMaxLength(6);
                mLabelLeft.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        if (mLabelRight != null && mCardRight != null) {
            mLabelRight.setTextSize(mLabelTextSize);
            if (mCardRight.status == 0) {
                mLabelRight.setStyle(2);
                mLabelRight.setMaxLength(3);

                int widthSpec = MeasureSpec.makeMeasureSpec(mSoldoutSide, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(mSoldoutSide, MeasureSpec.EXACTLY);
                mLabelRight.measure(widthSpec, heightSpec);
            }else{
                mLabelRight.setStyle(1);
                mLabelRight.setMaxLength(6);

                mLabelRight.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        // The row height is the card height plus one interval of top gap: with a 300 px card and a
        // 20 px interval the row is 320 px high and the cards span y 20 to 320.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mChildHeight + mInterval, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        checkBase();

        // Skips layout until measure has produced a positive card size; a width no larger than
        // twice the side gap plus the interval yields zero or less.
        if (mChildWidth <= 0 || mChildHeight <= 0) {
            return;
        }

        if (mViewLeft != null && mCardLeft != null) {
            // A side whose card info is null is not laid out.
            mViewLeft.layout(mSideGap, mInterval, mSideGap + mChildWidth, mInterval + mChildHeight);
        }

        if (mViewRight != null && mCardRight != null) {
            // With width 1080, side gap 30, interval 20 and card width 500, the right card spans x
            // 550 to 1050.
            mViewRight.layout(mSideGap + mChildWidth + mInterval, mInterval, mRootWidth - mSideGap, mInterval + mChildHeight);
        }

        // Labels are placed only when their text is not empty, with their right edge on the card's
        // right edge, x 530 for the left card in the example above.
        if (mLabelLeft != null && mCardLeft != null && !TextTool.isEmpty(mCardLeft.label)) {
            // A status 0 badge sits on the card's top edge; other labels start one interval lower,
            // at twice the interval.
            if (mCardLeft.status == 0) {
                mLabelLeft.layout(mSideGap + mChildWidth - mLabelLeft.getMeasuredWidth(),
                        mInterval,
                        mSideGap + mChildWidth,
                        mInterval + mLabelLeft.getMeasuredHeight());
            }else{
                mLabelLeft.layout(mSideGap + mChildWidth - mLabelLeft.getMeasuredWidth(),
                        mInterval*2,
                        mSideGap + mChildWidth,
                        mInterval*2 + mLabelLeft.getMeasuredHeight());
            }
        }

        if (mLabelRight != null && mCardRight != null && !TextTool.isEmpty(mCardRight.label)) {
            if (mCardRight.status == 0) {
                // The right label's right edge is mRootWidth minus the side gap, x 1050 in the
                // example.
                mLabelRight.layout(mRootWidth - mSideGap - mLabelRight.getMeasuredWidth(),
                        mInterval,
                        mRootWidth - mSideGap,
                        mInterval + mLabelRight.getMeasuredHeight());
            }else{
                mLabelRight.layout(mRootWidth - mSideGap - mLabelRight.getMeasuredWidth(),
                        mInterval*2,
                        mRootWidth - mSideGap,
                        mInterval*2 + mLabelRight.getMeasuredHeight());
            }
        }
    }

    private void checkBase() {
        // All four sizes are loaded again while any of them is still 0 or less.
        if ((mInterval <= 0 || mSideGap <= 0 || mSoldoutSide <= 0 || mLabelTextSize <= 0) && getResources() != null) {
            mSideGap = getResources().getDimensionPixelSize(R.dimen.homepage_side_padding);
            mInterval = getResources().getDimensionPixelSize(R.dimen.homepage_interval);
            mSoldoutSide = getResources().getDimensionPixelSize(R.dimen.vip_label_soldout_side);
            mLabelTextSize = getResources().getDimensionPixelSize(R.dimen.common_font_size_10);
        }
    }

    /**
     * The first call builds the card views and labels; later calls reuse them and only change
     * their text.
     */
    public void updateCardInfo(RechargeCardInfo cardLeft, RechargeCardInfo cardRight) {
        mCardLeft = cardLeft;
        mCardRight = cardRight;
        // The next measure pass measures the cards again, with their new text.
        mRootWidth = 0;

        if (mViewLeft == null) {
            // Inflated without a parent, so the root attributes of the card layout are not
            // applied; addView gives it default params, and onMeasure sets its size.
            mViewLeft = LayoutInflater.from(getContext()).inflate(R.layout.vip_card_item, null);
            mTxtTitleLeft = (TextView)ButterKnife.findById(mViewLeft, R.id.vip_card_title);
            mTxtSubTitleLeft = (TextView)ButterKnife.findById(mViewLeft, R.id.vip_card_subtitle);
            mViewLeft.setOnClickListener(this);
            addView(mViewLeft);
        }

        if (mLabelLeft == null) {
            mLabelLeft = new LabelTextView(getContext());
            addView(mLabelLeft);
        }

        if (mViewRight == null) {
            mViewRight = LayoutInflater.from(getContext()).inflate(R.layout.vip_card_item, null);
            mTxtTitleRight = (TextView)ButterKnife.findById(mViewRight, R.id.vip_card_title);
            mTxtSubTitleRight = (TextView)ButterKnife.findById(mViewRight, R.id.vip_card_subtitle);
            mViewRight.setOnClickListener(this);
            addView(mViewRight);
        }

        if (mLabelRight == null) {
            mLabelRight = new LabelTextView(getContext());
            addView(mLabelRight);
        }

        // A null card leaves that side's earlier text in place.
        if (mCardLeft != null) {
            // The price is formatted into the currency_price_unit string.
            mTxtTitleLeft.setText(getResources().getString(R.string.currency_price_unit, mCardLeft.price));
            mTxtSubTitleLeft.setText(mCardLeft.card_desc);
            mLabelLeft.setText(mCardLeft.label);
        }

        if (mCardRight != null) {
            mTxtTitleRight.setText(getResources().getString(R.string.currency_price_unit, mCardRight.price));
            mTxtSubTitleRight.setText(mCardRight.card_desc);
            mLabelRight.setText(mCardRight.label);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null || mListener == null) {
            return;
        }

        // Only the two card views are given this listener, so a view is matched by identity to
        // pick its card.
        if (v == mViewLeft) {
            mListener.onCardItemClick(mCardLeft);
        }else if (v == mViewRight) {
            mListener.onCardItemClick(mCardRight);
        }
    }
}
