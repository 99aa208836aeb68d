package com.fentera.comi.activity;

import com.fentera.comi.R;
import com.fentera.comi.task.business.PostMomentTask;
import com.fentera.comi.widget.ComiTitleBar;

/**
 * The praise the user's posts and replies got (getpostmoment2, type "praise"), on the message
 * centre's layout and list. Opening it marks those praise messages read on the server.
 */
public class PraiseMomentActivity extends PostMomentActivity {

    @Override
    protected String getMomentType() {
        return PostMomentTask.PostMomentGetBody.TYPE_PRAISE;
    }

    @Override
    protected void onSetupTitleBar(ComiTitleBar titleBar) {
        titleBar.setTitle(R.string.praise_moment_title);
        titleBar.hideTxtRight1();
    }
}
