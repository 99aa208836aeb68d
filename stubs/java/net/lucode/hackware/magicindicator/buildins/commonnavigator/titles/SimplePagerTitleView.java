// Stand-in for the MagicIndicator tab strip fork (net.lucode.hackware.magicindicator), which is not
// served by any package registry: only the members the app calls, written here.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One tab title: normal colour, selected colour when its page is shown.
 */
public class SimplePagerTitleView extends TextView {

    private int mNormalColor;
    private int mSelectedColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public void onSelected(boolean selected) {
        setSelected(selected);
        setTextColor(selected ? mSelectedColor : mNormalColor);
    }
}
