/*
 * Shows up to three comic posters side by side. Each slot is a clickable container holding a
 * poster image, a main title and a subtitle from an inflated layout. setComicsContent stores the
 * list, fills slots 0, 1 and 2 from the same list positions, and then gives all three slots an
 * equal size based on the screen width. onClick reads the same stored list, maps a tapped
 * container back to its position and reports that comic's ID to the listener. Taps produce no
 * callback until a non-null list has been set.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.ComicContent;
import com.fentera.comi.reader.R;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.widget.ComiImageView;

import java.util.List;

public class ThreeVRecommendView extends LinearLayout implements View.OnClickListener{
    public interface ThreeVRecommendViewListener {
        public void onComicClick(long comicID);
    }

    /**
     * Height-to-width multiplier that updateViewSize applies to each slot's width to get the
     * poster part of the slot height.
     */
    private final static float POSTER_VIEW_THREE_VERTICAL_SCALE = 1.3611f;

    private ThreeVRecommendViewListener mListener;

    private RelativeLayout mLayoutLeft = null;
    private RelativeLayout mLayoutMiddle = null;
    private RelativeLayout mLayoutRight = null;
    private TextView mMainTitleLeft = null;
    private TextView mSubTitleLeft  = null;
    private TextView mMainTitleMiddle = null;
    private TextView mSubTitleMiddle  = null;
    private TextView mMainTitleRight = null;
    private TextView mSubTitleRight  = null;
    private ComiImageView mImgLeft  = null;
    private ComiImageView mImgMiddle  = null;
    private ComiImageView mImgRight  = null;

    private View mLayoutLeftTexts  = null;
    private View mLayoutMiddleTexts  = null;
    private View mLayoutRightTexts  = null;

    /**
     * Setting this to null makes taps report nothing, but the slots keep showing the previous
     * comics, because the refresh below is skipped.
     */
    private List<ComicContent> mComicsContent = null;

    public ThreeVRecommendView(Context context) {
        super(context);
        initView(context);
    }

    public ThreeVRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setListener(ThreeVRecommendViewListener listener) {
        mListener = listener;
    }

    /**
     * A list shorter than three leaves its trailing slots invisible, and entries past index 2 are
     * ignored.
     */
    public void setComicsContent(List<ComicContent> comics) {
        mComicsContent = comics;

        if (null == mComicsContent) {
            return;
        }

        updateVerticalItem(0,mMainTitleLeft,mSubTitleLeft,mImgLeft,mLayoutLeft);
        updateVerticalItem(1,mMainTitleMiddle,mSubTitleMiddle,mImgMiddle,mLayoutMiddle);
        updateVerticalItem(2,mMainTitleRight,mSubTitleRight,mImgRight,mLayoutRight);
        updateViewSize();
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's views directly under this
        // LinearLayout, so the findViewById calls below find them; each cast needs the layout to
        // declare that id with the matching view type.
        LayoutInflater.from(context).inflate(R.layout.poster_3_v_490_t, this);

        mLayoutLeft = (RelativeLayout) findViewById(R.id.posterview_3v_left);
        mMainTitleLeft = (TextView) findViewById(R.id.posterview_3v_left_maintitle);
        mSubTitleLeft = (TextView) findViewById(R.id.posterview_3v_left_subtitle);

        mLayoutMiddle = (RelativeLayout) findViewById(R.id.posterview_3v_middle);
        mMainTitleMiddle = (TextView) findViewById(R.id.posterview_3v_middle_maintitle);
        mSubTitleMiddle = (TextView) findViewById(R.id.posterview_3v_middle_subtitle);

        mLayoutRight = (RelativeLayout) findViewById(R.id.posterview_3v_right);
        mMainTitleRight = (TextView) findViewById(R.id.posterview_3v_right_maintitle);
        mSubTitleRight = (TextView) findViewById(R.id.posterview_3v_right_subtitle);

        mImgLeft  = (ComiImageView) findViewById(R.id.posterview_3v_img_left);
        mImgMiddle  = (ComiImageView) findViewById(R.id.posterview_3v_img_middle);
        mImgRight  = (ComiImageView) findViewById(R.id.posterview_3v_img_right);

        mLayoutLeftTexts = findViewById(R.id.posterview_3v_txtarea_left);
        mLayoutMiddleTexts = findViewById(R.id.posterview_3v_txtarea_middle);
        mLayoutRightTexts = findViewById(R.id.posterview_3v_txtarea_right);

        mLayoutLeft.setOnClickListener(this);
        mLayoutMiddle.setOnClickListener(this);
        mLayoutRight.setOnClickListener(this);

        // 当sdk版本低于4.1时,关闭硬件加速
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_SOFTWARE , null);
        }
    }

    /**
     * Fills one slot from mComicsContent at the given index, so mComicsContent must already be
     * non-null. A slot counts as filled only when the list reaches that index and the entry is
     * non-null and valid; for a two-item list, index 2 fails the size check (2 >= 3 is false) and
     * its slot is hidden.
     */
    private void updateVerticalItem(int index,TextView mainTitle,TextView subTitle,ComiImageView poster,View layout) {
        // 是否是有效的内容
        if (mComicsContent.size() >= index + 1
                && null != mComicsContent.get(index)
                && mComicsContent.get(index).isValid()) {
            ComicContent content = mComicsContent.get(index);
            String url = content.content_poster;
            // The vertical poster field is preferred; when it is empty, the general poster URL
            // goes to the URL calculator instead, along with the fixed arguments 3 and true.
            poster.loadImage(
                    ImageUrlCalculator.makeSuitableWidthBaseImageUrl( TextTool.isEmpty(content.content_poster_v) ? url : content.content_poster_v,3,true));
            mainTitle.setText(content.content_title);
            subTitle.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the slot's space, so the other posters stay where
            // they are instead of shifting.
            layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gives all three slots the same width: the screen width minus two side paddings and two gaps,
     * divided by three. For example, a 1080 px screen with 30 px padding and 15 px gaps gives
     * (1080 - 60 - 30) / 3 = 330 px, and the height is (int)(330 * 1.3611) = 449 plus the
     * text-area height infoBottom - infoTop.
     */
    private void updateViewSize() {
        final Resources resource = getResources();
        if (null != resource) {
            int screenWidth = DeviceInfo.getScreenWidth();
            int sidePadding = getResources().getDimensionPixelSize(R.dimen.homepage_side_padding);
            int interval = getResources().getDimensionPixelSize(R.dimen.homepage_interval);
            int infoTop = ConvertTool.convertDP2PX(16f);
            int infoBottom = getResources().getDimensionPixelSize(R.dimen.homepage_textarea_posterv_height);

            // A non-positive screen width or computed size leaves the inflated sizes as they are
            // instead of applying a zero or negative size.
            if (screenWidth > 0) {
                int itemWidth = (screenWidth - sidePadding * 2 - interval * 2) / 3;
                int itemHeight = (int) (itemWidth * POSTER_VIEW_THREE_VERTICAL_SCALE) + infoBottom - infoTop;

                if (itemWidth > 0 && itemHeight > 0) {
                    ViewGroup.LayoutParams layoutLeftParams = mLayoutLeft.getLayoutParams();
                    ViewGroup.LayoutParams layoutMiddleParams = mLayoutMiddle.getLayoutParams();
                    ViewGroup.LayoutParams layoutRightParams = mLayoutRight.getLayoutParams();

                    layoutLeftParams.width = itemWidth;
                    layoutLeftParams.height= itemHeight;
                    mLayoutLeft.setLayoutParams(layoutLeftParams);

                    layoutMiddleParams.width = itemWidth;
                    layoutMiddleParams.height= itemHeight;
                    mLayoutMiddle.setLayoutParams(layoutMiddleParams);

                    layoutRightParams.width = itemWidth;
                    layoutRightParams.height= itemHeight;
                    mLayoutRight.setLayoutParams(layoutRightParams);

                    // The three text areas get the height infoBottom - infoTop, the same amount
                    // added to the slot height above; their params are changed in place, without a
                    // setLayoutParams call of their own.
                    ViewGroup.LayoutParams txtArealeftParams = mLayoutLeftTexts.getLayoutParams();
                    txtArealeftParams.height = infoBottom - infoTop;
                    mLayoutMiddleTexts.getLayoutParams().height = infoBottom - infoTop;
                    mLayoutRightTexts.getLayoutParams().height = infoBottom - infoTop;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (null == mComicsContent) {
            return;
        }

        ComicContent content = null;
        int id = view.getId();

        // Each container maps to a fixed list position (left 0, middle 1, right 2), and the size
        // checks prevent an out-of-range get when the list is shorter.
        if (id == R.id.posterview_3v_left) {
            if (mComicsContent.size() > 0) {
                content = mComicsContent.get(0);
            }
        }
        else if (id == R.id.posterview_3v_middle) {
            if (mComicsContent.size() > 1) {
                content = mComicsContent.get(1);
            }
        }
        else if (id == R.id.posterview_3v_right) {
            if (mComicsContent.size() > 2) {
                content = mComicsContent.get(2);
            }
        }

        // Entries are checked again for null and validity, the same test used when filling a slot,
        // and a missing listener drops the tap.
        if (null != mListener && content != null && content.isValid()) {
            mListener.onComicClick(content.getComicID());
        }
    }
}
