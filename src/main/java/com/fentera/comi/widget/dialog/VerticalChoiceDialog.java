/*
 * Shows a borderless dialog with up to three stacked choice rows, each with a text, an optional
 * icon and an optional text color. The constructor inflates the layout, binds the views through
 * ButterKnife and hides the rows beyond the requested count. Callers then fill the rows with
 * setChoice1..3 and register a listener, and handleClick forwards a tap on any row to the matching
 * listener method.
 */
package com.fentera.comi.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.R;

public class VerticalChoiceDialog extends ComiDialogBase {

    /**
     * Holds one callback per row; a row hidden by the constructor is GONE and takes no taps, so
     * its callback never fires.
     */
    public interface IVerticalChoiceDialogListener {
        void onChoice1Click();
        void onChoice2Click();
        void onChoice3Click();
    }

    @BindView(R.id.dialog_v_choice_1)
    RelativeLayout  mLayoutChoice1;
    @BindView(R.id.dialog_v_choice_2)
    RelativeLayout  mLayoutChoice2;
    @BindView(R.id.dialog_v_choice_3)
    RelativeLayout  mLayoutChoice3;

    @BindView(R.id.dialog_v_choice_txt_1)
    TextView        mTxtChoice1;
    @BindView(R.id.dialog_v_choice_txt_2)
    TextView        mTxtChoice2;
    @BindView(R.id.dialog_v_choice_txt_3)
    TextView        mTxtChoice3;

    @BindView(R.id.dialog_v_choice_img_1)
    ImageView       mImgChoice1;
    @BindView(R.id.dialog_v_choice_img_2)
    ImageView       mImgChoice2;
    @BindView(R.id.dialog_v_choice_img_3)
    ImageView       mImgChoice3;

    /**
     * Null until setListener is called; while it is null, handleClick drops every tap.
     */
    private IVerticalChoiceDialogListener mLis      = null;

    public VerticalChoiceDialog(Context context, int choiceCount) {
        super(context, R.style.ComiDialog_NoBorderDialog);
        // The layout must be set before ButterKnife.bind, because the binding looks the views up
        // in the dialog window's decor view.
        setContentView(R.layout.dialog_vertical_choice);
        ButterKnife.bind(this);

        // Only counts 1 and 2 hide rows: 2 hides row 3, and 1 hides rows 2 and 3. A count of 3, or
        // any other value such as 0, 4 or a negative number, leaves all three rows visible.
        switch (choiceCount) {
            case 3:
                break;
            case 2:
                mLayoutChoice3.setVisibility(View.GONE);
                break;
            case 1:
                mLayoutChoice2.setVisibility(View.GONE);
                mLayoutChoice3.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void setChoice1(String text, int imgRes, int txtColor) {
        mTxtChoice1.setText(text);
        // A color of 0 keeps the layout's text color, so a fully transparent color (int value 0)
        // cannot be applied through this parameter.
        if (txtColor != 0) {
            mTxtChoice1.setTextColor(txtColor);
        }

        // A resource id of 0 hides the icon instead of loading it, so the row shows text only.
        if (imgRes != 0) {
            mImgChoice1.setImageResource(imgRes);
            mImgChoice1.setVisibility(View.VISIBLE);
        } else {
            mImgChoice1.setVisibility(View.GONE);
        }
    }

    public void setChoice2(String text, int imgRes, int txtColor) {
        mTxtChoice2.setText(text);
        if (txtColor != 0) {
            mTxtChoice2.setTextColor(txtColor);
        }

        if (imgRes != 0) {
            mImgChoice2.setImageResource(imgRes);
            mImgChoice2.setVisibility(View.VISIBLE);
        } else {
            mImgChoice2.setVisibility(View.GONE);
        }
    }

    public void setChoice3(String text, int imgRes, int txtColor) {
        mTxtChoice3.setText(text);
        if (txtColor != 0) {
            mTxtChoice3.setTextColor(txtColor);
        }

        if (imgRes != 0) {
            mImgChoice3.setImageResource(imgRes);
            mImgChoice3.setVisibility(View.VISIBLE);
        } else {
            mImgChoice3.setVisibility(View.GONE);
        }
    }

    public void setListener(IVerticalChoiceDialogListener lis) {
        mLis = lis;
    }

    /**
     * Does not dismiss the dialog; a listener that wants the dialog closed must close it itself.
     */
    @OnClick ({R.id.dialog_v_choice_1,
               R.id.dialog_v_choice_2,
               R.id.dialog_v_choice_3})
    public void handleClick(View v) {
        if (null == mLis) {
            return;
        }

        switch (v.getId()) {
            case R.id.dialog_v_choice_1:
                mLis.onChoice1Click();
                break;
            case R.id.dialog_v_choice_2:
                mLis.onChoice2Click();
                break;
            case R.id.dialog_v_choice_3:
                mLis.onChoice3Click();
                break;
        }
    }
}
