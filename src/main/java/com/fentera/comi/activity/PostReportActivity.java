/*
 * Reads a post id and a reply id from the launching intent and shows a list of reasons. When the
 * title bar's right text is tapped, the checked reason's text is sent to the server. The screen
 * closes only when the report succeeds. The isReporting flag and the title bar's loading state are
 * set together in handleReport and cleared together in the listener, so one report must finish or
 * fail before another can be sent.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.business.PostTask;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.widget.ComiTitleBar;

/**
 * Reports a post, or one of its replies when a reply id is given (jubaopost through
 * PostTask.reportPostByID). The user picks a reason and submits from the title bar.
 */
public class PostReportActivity extends BaseActivity {
    private static final String TAG = "PostReportActivity";

    private long mPostID;
    /**
     * Zero means the post itself is reported and picks the post title in onCreate; any other value
     * picks the reply title and is passed on with the report.
     */
    private long mReplyID;
    /**
     * Set just before the request and cleared in the listener; while it is true, further taps on
     * the commit text are ignored.
     */
    private boolean isReporting = false;

    private ComiTitleBar mTitleBar;
    private RadioGroup mReasons;

    /**
     * Receives the outcome of the request. On failure the screen stays open with the chosen reason
     * still checked, so the user can tap commit again.
     */
    private final PostTask.AbstractPostTaskListener mPostTaskLis = new PostTask.AbstractPostTaskListener() {
        @Override
        public void onReportPost(int eventCode, long postID, long replyID) {
            isReporting = false;
            if (mTitleBar != null) {
                mTitleBar.finishLoading();
            }
            if (eventCode == ComiTaskBase.EVENT_CODE_SUC) {
                ComiToast.showToast(R.string.post_report_success);
                finish();
            } else {
                ComiToast.showToast(R.string.post_report_failed);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_report);

        mPostID = ComiIntent.getPostID(getIntent());
        mReplyID = ComiIntent.getReplyID(getIntent());

        mReasons = (RadioGroup) findViewById(R.id.post_report_reasons);
        mTitleBar = (ComiTitleBar) findViewById(R.id.post_report_titlebar);
        mTitleBar.setTitle(mReplyID != 0 ? R.string.post_report_reply_title : R.string.post_report_title);
        mTitleBar.showTxtRight1(R.string.commit);
        mTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() {
                finish();
            }

            @Override
            public void onTitleBarRightTextClick(String text) {
                handleReport();
            }
        });
    }

    private void handleReport() {
        if (isReporting) {
            return;
        }
        // getCheckedRadioButtonId gives -1 when no reason is checked; findViewById then finds
        // nothing, and the null check below asks the user to choose.
        RadioButton checked = (RadioButton) findViewById(mReasons.getCheckedRadioButtonId());
        if (checked == null) {
            ComiToast.showToast(R.string.post_report_choose_reason);
            return;
        }
        isReporting = true;
        mTitleBar.startLoading();
        // The reason is sent as the button's visible label text, so changing those label strings
        // changes what the server receives.
        PostTask.reportPostByID(mPostID, mReplyID, checked.getText().toString(), mPostTaskLis, TAG);
    }
}
