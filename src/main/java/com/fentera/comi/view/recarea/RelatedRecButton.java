/*
 * Runs a recommendation area's action from a button. updateRecArea stores the area and shows its
 * title. A click on the button layout, wired through ButterKnife in initView, runs the action
 * through ComiData.handleAreaAction. When the area's action is BaseData.AREA_ACTION_CHANGE, the
 * icon spins first and the action runs only when the spin ends, with mRequesting blocking further
 * clicks meanwhile; any other action runs at once. Clicks do nothing until a non-null, clickable
 * area has been passed to updateRecArea.
 */
package com.fentera.comi.view.recarea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.R;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.ComiData;
import com.fentera.comi.data.model.RecArea;
import com.fentera.comi.toolbox.TextTool;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 换一换按钮
 */
public class RelatedRecButton extends RelativeLayout {

    /**
     * Package-private rather than private so the binding class in the same package can assign it
     * during initView.
     */
    @BindView(R.id.related_rec_change_txt)
    TextView mTxtRelatedRec;

    @BindView(R.id.related_rec_change_img)
    ImageView mImgRelatedRec;

    private RecArea mRecArea       = null;
    /**
     * Set when the spin starts and cleared when it ends, is cancelled or repeats; handleClick
     * ignores clicks while it is set.
     */
    private boolean mRequesting;

    public RelatedRecButton(Context context) {
        super(context);
        mRequesting = false;
        initView(context);
    }

    public RelatedRecButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRequesting = false;
        initView(context);
    }

    public void updateRecArea(RecArea recArea){
        mRecArea = recArea;
        // A null area or an empty title clears the text; a null area also makes handleClick ignore
        // clicks.
        if (mRecArea == null || TextTool.isEmpty(mRecArea.mAreaTitle)) {
            mTxtRelatedRec.setText(null);
        } else {
            mTxtRelatedRec.setText(mRecArea.mAreaTitle);
        }
    }

    @OnClick(R.id.related_rec_button_layout)
    public void handleClick(){
        if (mRecArea != null && mRecArea.mClickAble && !mRequesting) {
            if (mRecArea.getAreaAction() == BaseData.AREA_ACTION_CHANGE) {
                AnimatorSet animatorSet = new AnimatorSet();
                // Two full turns, 0 to 720 degrees, over 700 ms; the linear interpolator set below
                // keeps the speed constant.
                ObjectAnimator og = ObjectAnimator.ofFloat(mImgRelatedRec,"rotation",0,360 * 2).setDuration(700);
                animatorSet.play(og);
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mRequesting = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The action runs only after the spin finishes, so a cancelled spin never
                        // triggers it.
                        ComiData.handleAreaAction(getContext(), mRecArea);
                        mRequesting = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mRequesting = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        mRequesting = false;
                    }
                });
                animatorSet.start();
            } else {
                ComiData.handleAreaAction(getContext(), mRecArea);
            }
        }
    }

    /**
     * The layout must be inflated into this view before binding, or ButterKnife would find none of
     * the bound ids among its children.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.rec_button_related,this);
        ButterKnife.bind(this);
    }
}
