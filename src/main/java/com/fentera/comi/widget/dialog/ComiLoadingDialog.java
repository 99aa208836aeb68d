/*
 * Loading dialog in the no-border style; its hint text view is found once in the constructor,
 * right after the layout is set.
 */
package com.fentera.comi.widget.dialog;

import android.content.Context;
import android.widget.TextView;

import com.fentera.comi.R;

public class ComiLoadingDialog extends ComiDialogBase {

	public static final String TAG = "ComiLoadingDialog";
	
	private TextView mTvoHint;
	
	public ComiLoadingDialog(Context context) {
		super(context, R.style.ComiDialog_NoBorderDialog);
        setContentView(R.layout.dialog_loading);
        initUI();
	}

    /**
     * Works only if the layout has tv_loading_text; otherwise mTvoHint is null and this throws.
     */
    public void setProHintStr(String text) {
		mTvoHint.setText(text);
	}
	
	public void setProHintStrRes(int resId) {
		mTvoHint.setText(getContext().getText(resId));
	}
	
	private void initUI() {
		mTvoHint = (TextView)findViewById(R.id.tv_loading_text);
	}
}
