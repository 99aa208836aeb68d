/*
 * Shows the pull-to-refresh indicator in the header. As the pull grows, updatePullPercent turns a
 * rotate drawable by setting its level, and updateToLoading swaps in a loading image. The next
 * updatePullPercent puts the rotate drawable back.
 */
package com.fentera.comi.view.mine;

import android.content.Context;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;

public class MineLoadingView extends LinearLayout {

    @BindView(R.id.iv_loading_ani_tip)
    ImageView mIvLoadTip;

    private RotateDrawable mRotateDrawable;

    public MineLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public MineLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void updatePullPercent(float percent) {
        // Percent is capped at 1 but not floored; the drawable level range is 0–10000, so 0.5
        // gives level 5000, partway through the rotation.
        if (percent > 1.0f) {
            percent = 1.0f;
        }
        mRotateDrawable.setLevel((int) (percent * 10000));
        mIvLoadTip.setImageDrawable(mRotateDrawable);
    }

    public void updateToLoading() {
        mIvLoadTip.setImageResource(R.drawable.loading_circle_dialog);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mine_loading_view, this);
        ButterKnife.bind(this);
        // The cast requires loading_circle to be a rotate drawable; it is loaded after binding and
        // reused by every updatePullPercent call.
        mRotateDrawable = (RotateDrawable) getResources().getDrawable(R.drawable.loading_circle);
    }
}
