/*
 * Builds a non-cancelable information dialog from an inflated layout holding an icon, title,
 * message, action button and close view. Builder setters write straight into the views or store
 * listeners. create wires the click handlers, sets the content view and returns the dialog.
 * Because the handlers read the listener fields at click time, listeners set after create still
 * take effect.
 */
package com.cloud.customviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class InfoDialog extends Dialog {

    private InfoDialog(Context context, int theme){
        super(context,theme);
    }

    public static class Builder{
        private InfoDialog mDialog;
        private View mLayout;
        private ImageView mIcon;
        private TextView mTitle;
        private TextView mMessage;
        private Button mButton;
        private TextView mClose;

        private View.OnClickListener mButtonClickListener;
        private DialogCloseCallback mCloseCallback;

        public Builder(Context context){
            this.mDialog = new InfoDialog(context,R.style.Theme_AppCompat_Dialog);
            mLayout = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_info,null);
            mIcon = mLayout.findViewById(R.id.dialog_icon);
            mTitle = mLayout.findViewById(R.id.dialog_title);
            mMessage = mLayout.findViewById(R.id.dialog_message);
            mButton = mLayout.findViewById(R.id.dialog_button);
            mClose = mLayout.findViewById(R.id.dialog_close);
        }

        public Builder setIcon(int icon){
            mIcon.setImageResource(icon);
            return this;
        }

        public Builder setIcon(Bitmap bitmap){
            mIcon.setImageBitmap(bitmap);
            return this;
        }

        public Builder setTitle(@NonNull String title){
            mTitle.setText(title);
            // Visibility is forced on here because the title view's starting visibility comes from
            // the layout.
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setMessage(@NonNull String message){
            mMessage.setText(message);
            return this;
        }

        public Builder setButton(@NonNull String text, View.OnClickListener listener){
            mButton.setText(text);
            mButtonClickListener =listener;
            return this;
        }

        public Builder setClose(DialogCloseCallback callback){
            mCloseCallback = callback;
            return this;
        }

        public InfoDialog create(){
            // The action button dismisses the dialog after the optional listener runs, so the
            // listener does not need to close it itself.
            mButton.setOnClickListener(view ->{
                if(mButtonClickListener != null){
                    mButtonClickListener.onClick(view);
                }
                mDialog.dismiss();
            });

            // The close view does not dismiss by itself. With no close callback, tapping it does
            // nothing, and the callback receives the dialog so it can close it.
            mClose.setOnClickListener(view ->{
                if(mCloseCallback != null){
                    mCloseCallback.closeDialog(mDialog);
                }
            });

            mDialog.setContentView(mLayout);
            // Back press and outside taps are both turned off, leaving the button and the close
            // view as the dialog's own ways to close.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
