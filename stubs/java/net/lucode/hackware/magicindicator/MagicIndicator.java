// Stand-in for the MagicIndicator tab strip fork (net.lucode.hackware.magicindicator), which is not
// served by any package registry: only the members the app calls, written here.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * The tab strip's container in layouts; ViewPagerHelper puts a CommonNavigator in it.
 */
public class MagicIndicator extends FrameLayout {

    private CommonNavigator mNavigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        if (mNavigator == navigator) {
            return;
        }
        removeAllViews();
        mNavigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public CommonNavigator getNavigator() {
        return mNavigator;
    }

    /**
     * Recolours the selected tab's background ("navigator") of a strip made by initMagicIndicator.
     */
    public void setPagerNavigatorColor(int color) {
        if (mNavigator != null) {
            mNavigator.setIndicatorColor(color);
        }
    }
}
