// Stand-in for the MagicIndicator tab strip fork (net.lucode.hackware.magicindicator), which is not
// served by any package registry: only the members the app calls, written here.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import java.util.List;

/**
 * Builds a tab strip in a MagicIndicator and binds it to a ViewPager.
 */
public class ViewPagerHelper {

    /**
     * Fixed titles; the selected tab gets a rounded background of navigatorColor, innerHeight tall
     * and at least marginVertical from the strip's top and bottom.
     */
    public static CommonNavigator initMagicIndicator(Context context, final List<String> titles,
                                                     MagicIndicator indicator, ViewPager viewPager,
                                                     int normalColor, int selectedColor, int navigatorColor,
                                                     float innerHeight, float marginVertical) {
        CommonNavigator navigator = new CommonNavigator(context, viewPager, new CommonNavigator.TitleSource() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public CharSequence getTitle(int index) {
                return titles.get(index);
            }
        }, CommonNavigator.STYLE_NAVIGATOR, normalColor, selectedColor, navigatorColor);
        navigator.setIndicatorSize(innerHeight, marginVertical);
        indicator.setNavigator(navigator);
        return navigator;
    }

    public static CommonNavigator initMagicIndicatorBottomLine(Context context, PagerAdapter adapter,
                                                               MagicIndicator indicator, ViewPager viewPager,
                                                               int normalColor, int selectedColor) {
        return initMagicIndicatorBottomLine(context, adapter, indicator, viewPager, normalColor, selectedColor, null);
    }

    /**
     * Titles from the adapter's getPageTitle (asked again on notifyDataSetChanged); a line of
     * selectedColor under the selected tab.
     */
    public static CommonNavigator initMagicIndicatorBottomLine(Context context, final PagerAdapter adapter,
                                                               MagicIndicator indicator, ViewPager viewPager,
                                                               int normalColor, int selectedColor,
                                                               OnTabClickListener listener) {
        CommonNavigator navigator = new CommonNavigator(context, viewPager, new CommonNavigator.TitleSource() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public CharSequence getTitle(int index) {
                return adapter.getPageTitle(index);
            }
        }, CommonNavigator.STYLE_BOTTOM_LINE, normalColor, selectedColor, selectedColor);
        navigator.setOnTabClickListener(listener);
        indicator.setNavigator(navigator);
        return navigator;
    }
}
