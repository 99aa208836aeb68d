/*
 * Shows one of three tip dialogs chosen by a type code: an image loaded from a URL, or a
 * recharge-success or VIP-recharge-success message that share one layout. initView builds the
 * chosen layout and wires the image, confirm and optional close views to onClick. onClick turns
 * taps into onConfirm or onClose on the ITipDialogListener, and any dismissal reports onDismiss.
 * No tap dismisses the dialog itself.
 */
package com.fentera.comi.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.widget.ComiImageView;

public class TipDialog extends ComiDialogBase implements View.OnClickListener{
    public static final short TIP_DIALOG_IMAGE = 5;
    public static final short TIP_DIALOG_RECHARGE_SUCESS  = 6;
    public static final short TIP_DIALOG_VIP_RECHARGE_SUCESS = 7;

    /**
     * Picks the layout in initView; a value other than the three constants sets no layout.
     */
    private short       mType = 0;
    private ITipDialogListener  mTipDialogLis = null;
    private String      mBackgroundUrl = null;

    public interface ITipDialogListener {
        void onConfirm();
        void onClose();
        void onDismiss();
    }

    public void setTipDialogListener(ITipDialogListener lis) {
        mTipDialogLis = lis;
    }

    /**
     * Passing TIP_DIALOG_IMAGE here leaves mBackgroundUrl null, so no image is loaded.
     */
    public TipDialog(Context context, short type) {
        super(context, R.style.ComiDialog_Tip);
        mType = type;
        initView();
    }

    /**
     * Both fields are set before initView because its switch reads them.
     */
    public TipDialog(Context context, String backgroundUrl) {
        super(context, R.style.ComiDialog_Tip);
        mType = TIP_DIALOG_IMAGE;
        mBackgroundUrl = backgroundUrl;
        initView();
    }

    private void initView() {
        switch (mType) {
            case TIP_DIALOG_IMAGE:
                setContentView(R.layout.dialog_tip_image);
                ComiImageView backgrond = (ComiImageView) findViewById(R.id.dialog_tip_img_content);
                // A null or empty URL skips loading, but the view is still made tappable below.
                if (!TextTool.isEmpty(mBackgroundUrl)) {
                    try {
                        backgrond.loadImage(mBackgroundUrl);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        dismiss();
                    }
                }
                backgrond.setOnClickListener(this);
                break;
            case TIP_DIALOG_RECHARGE_SUCESS:
                setContentView(R.layout.dialog_tip_recharge_sucess);
                findViewById(R.id.dialog_tip_img_confirm).setOnClickListener(this);
                break;
            case TIP_DIALOG_VIP_RECHARGE_SUCESS:
                setContentView(R.layout.dialog_tip_recharge_sucess);
                ((TextView)findViewById(R.id.dialog_tip_content)).setText(R.string.vip_recharge_sucess_tip_dialog);
                findViewById(R.id.dialog_tip_img_confirm).setOnClickListener(this);
                break;
        }

        // Looked up after the switch and null-checked because a layout may have no close view.
        View close = findViewById(R.id.dialog_tip_img_close);
        if (null != close) {
            close.setOnClickListener(this);
        }

        // Installed here, so a later setOnDismissListener call would replace it and onDismiss
        // would no longer reach the listener.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mTipDialogLis != null) {
                    mTipDialogLis.onDismiss();
                }
            }
        });

        Window wind = getWindow();
        if (null != wind) {
            wind.setWindowAnimations(R.style.ComiDialog_Tip_Anim);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the confirm button and on the image both count as confirm.
            case R.id.dialog_tip_img_confirm:
            case R.id.dialog_tip_img_content:
                if (null != mTipDialogLis) {
                    mTipDialogLis.onConfirm();
                }
                break;

            case R.id.dialog_tip_img_close:
                if (null != mTipDialogLis) {
                    mTipDialogLis.onClose();
                }
                break;
        }
    }
}
