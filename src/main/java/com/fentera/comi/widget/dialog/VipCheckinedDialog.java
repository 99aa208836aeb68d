/*
 * Shows a borderless dialog with a single tip text that callers set through setText, and tapping
 * that text dismisses the dialog. The view lookup runs in the constructor, so setText works right
 * after construction.
 */
package com.fentera.comi.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fentera.comi.R;

public class VipCheckinedDialog extends ComiDialogBase {

    private TextView mTvCheckinedTip;

    public VipCheckinedDialog(Context context) {
        super(context, R.style.ComiDialog_NoBorderDialog);
        setContentView(R.layout.dialog_vip_checkined);

        initUI();
    }

    public void setText(String text) {
        mTvCheckinedTip.setText(text);
    }

    private void initUI() {
        mTvCheckinedTip = (TextView) findViewById(R.id.tv_checkined_tip);
        mTvCheckinedTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipCheckinedDialog.this.dismiss();
            }
        });
    }
}
