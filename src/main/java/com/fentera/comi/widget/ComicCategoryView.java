/*
 * Lays out category tags, parsed from a content description, as a wrapping flow of text views on
 * top of a white spacer view kept at child index 0. updateCategoryData rebuilds the children and
 * requests layout. onMeasure then sizes each tag at its natural width and sums the row heights
 * using the same wrapping rule that onLayout uses to place them, so the two passes must change
 * together. Tapping a tag reports the click and opens the category list page for that tag's id,
 * unless the linkage scroll listener claims the click.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.CategoryListActivity;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.model.CategoryInfo;
import com.fentera.comi.data.model.ContentExtInfo;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.ui.CategoryInfoColor;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.skin.manager.loader.SkinManager;

import java.util.List;

/**
 * Flow layout of clickable category tags
 *
 */
public class ComicCategoryView extends ViewGroup {
    private static final String TAG = "ComicCategoryView";

    /**
     * Optional. When it is set and its isOutsideListHandleClick returns true, tag clicks are
     * dropped.
     */
    private AbstractLinkageScrollListener mILinkageScrollLis = null;
    /**
     * Content type passed on to the category page when a tag is clicked. It is also part of the
     * key that decides whether updateCategoryData can skip a rebuild.
     */
    private int mContentFor;

    /**
     * The last data shown. Its desc is compared with the incoming data to skip redundant rebuilds.
     */
    private ContentExtInfo mCategoryItem = null;

    public ComicCategoryView(Context context) {
        super(context);
    }

    public ComicCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinkageScrollListener(AbstractLinkageScrollListener linkageScrollLis) {
        mILinkageScrollLis = linkageScrollLis;
    }

    @Override
    protected void onLayout(boolean bChanged, int left, int top, int right, int bottom) {

        ComiLog.logDebug(TAG, "onLayout : " + left + " , " + top + " , " + right + " , " + bottom);

        // intervalV is the gap above the spacer and the first row. paddingV (12dp) serves both as
        // the vertical gap between rows and as the horizontal gap between tags.
        int intervalV = getResources().getDimensionPixelSize(R.dimen.detailspage_item_interval);
        int paddingV = ConvertTool.convertDP2PX(12.0f);
        int paddingH = getResources().getDimensionPixelSize(R.dimen.detailspage_item_side_interval);

        int childCount = getChildCount();

        // remain_width tracks the free room left in the current row, inside the side padding.
        // Example: width 720 and paddingH 30 give 660. With paddingV 36, a 200px tag leaves 424
        // and a second leaves 188, so a third 200px tag wraps.
        int remain_width = (right - left) - paddingH * 2;
        int currLeft = paddingH;
        int currTop = intervalV + paddingV;


        if (childCount > 0) {
            // Get first child, make it take the whole area
            View child = getChildAt(0);
            // The spacer fills the view below the top interval and forms the white background
            // behind every tag row.
            child.layout(0, intervalV, right - left, bottom - top);
        }

        for (int i = 1; i < childCount; i++) {
            View child = getChildAt(i);
            // Wrap when a tag after the first does not fit the room left. A tag wider than a whole
            // row still gets a row of its own and runs past the right margin.
            if (i > 1 && remain_width < child.getMeasuredWidth()) {
                // New line
                currLeft = paddingH;
                // The next row starts one tag height plus paddingV lower, which is the same step
                // onMeasure adds for each wrapped row.
                currTop += (child.getMeasuredHeight() + paddingV);
                remain_width = (right - left) - paddingH * 2;
            }

            child.layout(currLeft, currTop, currLeft + child.getMeasuredWidth(), currTop + child.getMeasuredHeight());

            // Caculate next position

            currLeft += (child.getMeasuredWidth() + paddingV);
            // The trailing gap is deducted now, so the next tag is tested against the room left
            // after that gap.
            remain_width -= (child.getMeasuredWidth() + paddingV);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        ComiLog.logDebug(TAG, "onMeasure : " + MeasureSpec.getSize(widthMeasureSpec) + " , " + MeasureSpec.getSize(heightMeasureSpec));

        // These must match the constants in onLayout, or the measured height will not fit the rows
        // that are laid out.
        int paddingV = ConvertTool.convertDP2PX(12.0f);
        int paddingH = getResources().getDimensionPixelSize(R.dimen.detailspage_item_side_interval);

        int childCount = getChildCount();

        int nTotalHeight = 0;
        int remain_width = 0;

        int nSpecWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Measure all child
        for (int i = 1; i < childCount; i++) {
            View child = getChildAt(i);
            // Tags are measured with an unspecified spec so each one takes its natural text size.
            // The spacer at index 0 is skipped because it only fills whatever height results.
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            ComiLog.logDebug(TAG, "onMeasure index " + i + " : " + child.getMeasuredWidth() + " , " + child.getMeasuredHeight());

            // nTotalHeight is 0 only before the first tag, which opens the first row with paddingV
            // above and below it. Each wrap then adds the tag height plus one paddingV. Example:
            // for 60px tags with paddingV 36 where the third tag wraps, the total is 60+72=132,
            // then +96=228, plus the interval.
            if (nTotalHeight == 0) {
                // The first child, calculate the total height after that
                nTotalHeight = nTotalHeight + child.getMeasuredHeight() + paddingV * 2;
                remain_width = nSpecWidth - paddingH * 2;
            } else {
                if (remain_width < child.getMeasuredWidth()) {
                    // this child will be in a new line, so add the height, also reset the remain_width
                    nTotalHeight = nTotalHeight + child.getMeasuredHeight() + paddingV;
                    remain_width = nSpecWidth - paddingH * 2;
                }
            }

            remain_width = remain_width - child.getMeasuredWidth() - paddingV;
        }

        // With no tags the height is just the top interval, leaving a bare strip of the spacer.
        nTotalHeight += getResources().getDimensionPixelSize(R.dimen.detailspage_item_interval);

        // The height is forced to the computed total; the width comes from View's default handling
        // of the incoming spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(nTotalHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Init the data
     */
    public void updateCategoryData(int contentFor, ContentExtInfo categoryItemInfo) {

        // Check if update is required
        if (mCategoryItem != null && contentFor == mContentFor) {
            // Skip rule: when earlier data exists and contentFor is unchanged, a rebuild happens
            // only if the new desc is non-empty and differs. Null or empty input keeps the current
            // tags.
            boolean bNeedUdpate = true;

            do {
                // Now, content is the same, let's check the content description

                if (categoryItemInfo == null) {
                    bNeedUdpate = false;
                    break;
                }

                if (TextTool.isEmpty(categoryItemInfo.desc)) {
                    bNeedUdpate = false;
                    break;
                }

                if (categoryItemInfo.desc.equals(mCategoryItem.desc)) {
                    bNeedUdpate = false;
                    break;
                }
            } while (false);

            if (bNeedUdpate == false) {
                return;
            }
        }

        mContentFor = contentFor;
        mCategoryItem = categoryItemInfo;

        // Null data is stored when there was no earlier data or contentFor changed, but the
        // existing children are left in place.
        if (mCategoryItem == null) {
            return;
        }

        List<CategoryInfo> categoryList = BaseData.getCategorys(mCategoryItem.desc);

        // Remove all sub view
        removeAllViews();

        // Add a image view, to make the first item match the whole line
        ImageView spaceView = new ImageView(getContext());
        spaceView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.ns_common_color_white));
        // The spacer must stay at index 0, because measuring and layout both treat child 0 as the
        // background and start tags at index 1.
        addView(spaceView, 0);

        // Add the category info
        if (categoryList != null && categoryList.size() > 0) {
            int viewTag = 1;

            int paddingH = getResources().getDimensionPixelSize(R.dimen.category_tag_padding_h);
            int paddingV = getResources().getDimensionPixelSize(R.dimen.category_tag_padding_v);



            for (CategoryInfo info : categoryList) {
                TextView tagView = new TextView(getContext());
                tagView.setText(info.category_title);
                // The click handler reads this id back and acts only when the tag is a Long.
                tagView.setTag(info.category_id);
                tagView.setTextColor(getResources().getColor(R.color.common_text_no6));
                tagView.setTextSize(11.0f);
                tagView.setBackgroundResource(CategoryInfoColor.getColorResOfCategory(info));

                tagView.setOnClickListener(mOnClickLis);
                tagView.setPadding(paddingH, paddingV, paddingH, paddingV);

                // Add the tag view
                addView(tagView, viewTag);

                // viewTag places the tags in list order directly after the spacer.
                viewTag ++;
            }
        }

        // We need relayout if the height is changed
        requestLayout();
    }

    private final OnClickListener mOnClickLis = new OnClickListener() {
        @Override
        public void onClick(View view) {

            if (mILinkageScrollLis != null) {
                if(mILinkageScrollLis.isOutsideListHandleClick())
                    return;
            }

            Object obj = view.getTag();
            // Views without a Long tag are ignored. So are tags with empty text: neither the
            // report nor the navigation happens for them.
            if (obj instanceof Long && view instanceof TextView) {

                TextView textView =  (TextView)view;
                long categoryId = (long) obj;

                String title = "";
                if (!TextTool.isEmpty(textView.getText())) {

                    title = textView.getText().toString();

                    // Monitor
                    ComiStat.reportCategoryClick(title , null);

                    // Create and start activity
                    getContext().startActivity(
                            new ComiIntent.Builder(getContext(), CategoryListActivity.class)
                                    .putCategoryPageParams(categoryId, title, mContentFor)
                                    .build()
                    );


                }
            }
        }
    };
}
