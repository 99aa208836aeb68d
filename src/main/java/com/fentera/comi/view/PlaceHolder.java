/*
 * Fills a list position with an empty placeholder row whose inner layout can be recoloured and
 * resized. initView inflates the row and binds mLayout, and each setter then works on that inner
 * layout.
 */
package com.fentera.comi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.skin.manager.loader.SkinManager;

public class PlaceHolder extends LinearLayout {
    @BindView(R.id.list_place_holder_layout)
    LinearLayout mLayout;

    public PlaceHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlaceHolder(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.list_item_place_holder, this);
        ButterKnife.bind(this);
    }

    public void setBackgroundColRes(int colRes) {
        // colRes is a colour resource id handed to SkinManager, not a colour value.
        mLayout.setBackgroundColor(SkinManager.getInstance().getColor(colRes));
    }

    public void setHeightDimens(int dimenRes) {
        // The dimension is converted to whole pixels, with a nonzero size kept at least one pixel,
        // and then applied through setHeightPixel.
        int height = getResources().getDimensionPixelSize(dimenRes);
        setHeightPixel(height);
    }

    public void setHeightPixel(int pixel) {
        // Changes the height on the params that inflation already gave mLayout.
        ViewGroup.LayoutParams lp = mLayout.getLayoutParams();
        lp.height = pixel;
        mLayout.setLayoutParams(lp);
    }
}
