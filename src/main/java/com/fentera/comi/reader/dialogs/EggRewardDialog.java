/*
 * Shows a dialog for one reading reward: the content drops in with a bounce, and the dialog shows
 * the reward's text and image. The close button only dismisses the dialog. The get button queues
 * an asynchronous "read_reward_receive" report, marks the reward object, dismisses the dialog and
 * opens the reward page. openRewardWeb is static, so other code can open the same page; it adds
 * account and device parameters to the URL and launches the in-app browser.
 */
package com.fentera.comi.reader.dialogs;

import android.content.Context;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.reader.stat.ReaderStat;
import com.fentera.comi.stat.EventReportBody;
import com.fentera.comi.stat.EventReportTask;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.FrameListTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.dialog.ComiDialogBase;
import com.fentera.ui.R;

public class EggRewardDialog extends ComiDialogBase implements View.OnClickListener {
    private EggRewardDlgRootLayout mLayoutRoot;
    private FrameListTask.ReadRewardInfo mEgg;

    public EggRewardDialog(Context context, FrameListTask.ReadRewardInfo egg) {
        super(context, R.style.ComiDialog);
        // The layout is set before initUI runs, because each findViewById there needs the inflated
        // content.
        setContentView(com.fentera.comi.reader.R.layout.reader_dialog_egg_reward);
        mEgg = egg;
        initUI();
    }

    /**
     * Passes the size to the root layout, which applies it on its next measure pass. mLayoutRoot
     * is always assigned here, because the constructor runs initUI.
     */
    public void setViewSize(int width, int height) {
        mLayoutRoot.setViewSize(width, height);
    }

    private void initUI() {
        View contentView = findViewById(com.fentera.comi.reader.R.id.read_reward_dlg_layout_content);
        mLayoutRoot = (EggRewardDlgRootLayout) findViewById(com.fentera.comi.reader.R.id.read_reward_dlg_layout_root);

        // Starts 400 dp above its resting place and bounces down over 1000 ms. setFillAfter keeps
        // the content at the final position after the animation ends.
        TranslateAnimation translateAnim = new TranslateAnimation(0.0F, 0.0F, -ConvertTool.convertDP2PX(400.0F), 0.0F);
        translateAnim.setFillAfter(true);
        translateAnim.setInterpolator(new BounceInterpolator());
        translateAnim.setDuration(1000);
        contentView.startAnimation(translateAnim);

        TextView tvInfo = (TextView) findViewById(com.fentera.comi.reader.R.id.read_reward_dlg_tv_info);
        if (mEgg != null) {
            tvInfo.setText(mEgg.reward_txt);
        }

        View closeBtn = findViewById(com.fentera.comi.reader.R.id.read_reward_dlg_btn_close);
        closeBtn.setOnClickListener(this);

        View openBtn = findViewById(com.fentera.comi.reader.R.id.read_reward_dlg_btn_get);
        openBtn.setOnClickListener(this);

        ComiImageView imgReward = (ComiImageView) findViewById(com.fentera.comi.reader.R.id.read_reward_dlg_prize);
        imgReward.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mEgg.reward_img, 0, true));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.fentera.comi.reader.R.id.read_reward_dlg_btn_close) {
            dismiss();
            ReaderStat.reportReadRewardDlgClick("关闭");
        }
        else if (view.getId() == com.fentera.comi.reader.R.id.read_reward_dlg_btn_get) {
            EventReportBody.ReadRewardReceive reportBody = new EventReportBody.ReadRewardReceive();
            reportBody.reward_id = mEgg.reward_id;
            // The report runs on the shared executor, and the dialog carries on without waiting
            // for it to finish.
            EventReportTask<EventReportBody.ReadRewardReceive> task = new EventReportTask("read_reward_receive",
                    reportBody);

            ComiTaskExecutor.defaultExecutor().execute(task);
            // The status is written into the caller's own ReadRewardInfo object, so whoever holds
            // it sees the new value.
            mEgg.reward_status = 2;
            dismiss();
            openRewardWeb(getContext(), mEgg.reward_id, mEgg.reward_url);
            ReaderStat.reportReadRewardDlgClick("查看");
        }
    }

    public static void openRewardWeb(Context context, int rewardId, String rewardUrl) {
        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        // Nothing opens when there is no context, the URL is empty, or no account is logged in.
        if (context != null && !TextTool.isEmpty(rewardUrl) && accountInfo != null) {
            // Each call returns a new URL string with one more query parameter; the order of these
            // calls is the order of the parameters in the final URL.
            rewardUrl = TextTool.appendUrlPararm(rewardUrl, "ccid", UserCache.getCurrentCCID());
            rewardUrl = TextTool.appendUrlPararm(rewardUrl, "device_id", AppInfo.getDeviceID());
            rewardUrl = TextTool.appendUrlPararm(rewardUrl, "os_type", "adr");
            rewardUrl = TextTool.appendUrlPararm(rewardUrl, "channel", AppInfo.getChannelID());
            rewardUrl = TextTool.appendUrlPararm(rewardUrl, "version_code", String.valueOf(AppInfo.getVersionCode()));
            rewardUrl = TextTool.appendUrlPararm(rewardUrl, "cctoken", accountInfo.mCCToken);
            rewardUrl = TextTool.appendUrlPararm(rewardUrl, "user_type", accountInfo.mAccountType);
            rewardUrl = TextTool.appendUrlPararm(rewardUrl, "reward_id", rewardId);

            // Tags the browser launch as coming from the reader page for statistics.
            StatInfo statInfo = new StatInfo();
            statInfo.stat_from = "readerpage";
            statInfo.stat_from_name = "阅读页";

            context.startActivity(new WebIntent.Builder(context, ComiWebBrowserActivity.class)
                    .putBrowserParams(rewardUrl, context.getText(com.fentera.comi.reader.R.string.app_name))
                    .putStatInfo(statInfo)
                    .build());
        }
    }
}
