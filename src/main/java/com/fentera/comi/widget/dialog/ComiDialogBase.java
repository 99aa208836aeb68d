/*
 * Base dialog that sets a skin inflater factory in each constructor and wraps show and dismiss so
 * that a finishing owner activity turns them into no-ops. Exceptions from either call are caught
 * and printed rather than thrown. Callers can attach a free-form tag object.
 */
package com.fentera.comi.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fentera.skin.manager.loader.SkinInflaterFactory;

/**
 * 基础弹框
 */
public class ComiDialogBase extends Dialog {
    /**
     * Context passed to the constructor; show and dismiss check whether it is an Activity.
     */
    private Context mCtx;
    private SkinInflaterFactory mSkinInflaterFactory;

    // 无标准接口，临时使用此方法作为暂存对象
    private Object mTag;

    public ComiDialogBase(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mCtx = context;
        init();
    }

    public ComiDialogBase(Context context, int theme) {
        super(context, theme);
        mCtx = context;
        init();
    }

    public ComiDialogBase(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    /**
     * Runs from each constructor, so the factory is in place before a subclass calls
     * setContentView. A LayoutInflater accepts setFactory only once, so this must not run twice on
     * the same dialog.
     */
    private void init() {
        mSkinInflaterFactory = new SkinInflaterFactory();
        getLayoutInflater().setFactory(mSkinInflaterFactory);
    }

    @Override
    public void dismiss() {
        try {
            if (mCtx instanceof Activity) {
                // 规避在activity finish后调用dismiss的CrashContext
                if (!((Activity) mCtx).isFinishing()) {
                    super.dismiss();
                }

            } else {
                if (isShowing()) {
                    super.dismiss();
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            Activity ownerActivity = getOwnerActivity();
            // The constructor context, when it is an Activity, overrides getOwnerActivity.
            if (mCtx instanceof Activity) {
                ownerActivity = (Activity) mCtx;
            }
            if (ownerActivity != null) {
                if (ownerActivity.isFinishing() || ownerActivity.getWindow() == null) {
                    return;
                }

                super.show();
            } else {
                super.show();
            }

        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    public Object getTag() {
        return this.mTag;
    }
}
