/*
 * Dialog with three buttons that ButterKnife binds to one handler, which calls the matching
 * listener method and then always dismisses. The title image depends on login state and on the
 * duty item of type appstore_score.
 */
package com.fentera.comi.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.R;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.user.UserCache;

public class MarketDialog extends ComiDialogBase {

    private VerticalThreeBtnDialogListener mListener;

    /**
     * The dialog dismisses after any of the three clicks, even when no listener is set.
     */
    @OnClick({R.id.dialog_market_like, R.id
            .dialog_market_dislike, R.id.dialog_market_ignore})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_market_like:
                if (mListener != null) {
                    mListener.onFirstBtnClick();
                }
                break;
            case R.id.dialog_market_dislike:
                if (mListener != null) {
                    mListener.onSecondBtnClick();
                }
                break;
            case R.id.dialog_market_ignore:
                if (mListener != null) {
                    mListener.onThirdBtnClikc();
                }
                break;
        }

        dismiss();

    }

    public interface VerticalThreeBtnDialogListener {
        public void onFirstBtnClick();

        public void onSecondBtnClick();

        public void onThirdBtnClikc();
    }

    /**
     * Filled by ButterKnife.bind in the constructor; it must not be private, or the generated
     * binding cannot set it.
     */
    @BindView(R.id.dialog_market_title)
    ImageView mImgTitle;

    public MarketDialog(Context context) {
        super(context, R.style.ComiDialog_Tip);
        setContentView(R.layout.dialog_market);
        // Must come after setContentView, because binding looks up the views in the dialog's
        // content.
        ButterKnife.bind(this);
        
        // The task title shows only when the user is logged in and the duty item exists with
        // status notdo. For example, a logged-in user with status done, or with no item, gets the
        // plain title.
        boolean isShowTask = UserCache.isLoged();
        if (isShowTask) {
            DutyTask.MineDutyResult.DutyItem item = DutyTask.getDutyItemByType("appstore_score");
            // 有此id并且状态是notdo的话
            if (item == null || !"notdo".equals(item.status)) {
                isShowTask = false;
            }
        }
        mImgTitle.setImageResource(isShowTask ? R.drawable.dialog_market_title_task : R.drawable.dialog_market_title);
    }

    public void setListener(VerticalThreeBtnDialogListener listener) {
        mListener = listener;
    }

}
