// Stand-in for the MagicIndicator tab strip fork (net.lucode.hackware.magicindicator), which is not
// served by any package registry: only the members the app calls, written here.
package net.lucode.hackware.magicindicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Tab taps of a strip made by ViewPagerHelper.initMagicIndicatorBottomLine.
 */
public interface OnTabClickListener {
    /**
     * A tab was tapped: prevIndex is the tab selected before the tap, nextIndex the tapped one
     * (equal when the selected tab is tapped again).
     */
    void onTabClick(SimplePagerTitleView titleView, int prevIndex, int nextIndex);

    /** The same tab was tapped twice within DOUBLE_CLICK_TIME ms. */
    void onTabDoubleClick(int index);
}
