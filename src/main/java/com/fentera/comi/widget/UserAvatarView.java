/*
 * A composite avatar made of an inflated layout holding an inner circular avatar view and an
 * optional level border image on top of it. The constructors inflate the layout before reading
 * attributes, and the attribute padding is moved from the container onto the inner view. Each load
 * method fills the inner view and then calls loadBorder, which shows a level border image when one
 * is configured and otherwise lets the inner view draw its own arc. onMeasure insets the inner
 * view by a margin derived from the measured width.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.task.business.LevelConfigTask;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.ui.R;

public class UserAvatarView extends RelativeLayout {

    /**
     * Same type key that UserAvatarInnerImageView.loadAvatarByKey treats as a URL source.
     */
    public static final String AVATAR_URL        = "icon_url";

    UserAvatarInnerImageView    mInnerView;
    ComiImageView               mBorderView;

    public UserAvatarView(Context context) {
        super(context);
        initView(context);
        loadParams(context, null);
    }

    public UserAvatarView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
        loadParams(context, attrs);
    }

    private void loadParams(Context context, AttributeSet attrs){
        // Reads only android:padding. The value is applied to the inner view, and the container's
        // own padding is reset to zero so the border image can fill the whole container.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.padding });
        if (a != null) {
            try {
                int padding = a.getDimensionPixelOffset(0, -1);
                mInnerView.setPadding(padding, padding, padding, padding);
                this.setPadding(0, 0, 0, 0);
            } finally {
                a.recycle();
            }
        }

        // Forwards the same attribute set so the inner view can read its ring, arc and badge
        // styling.
        mInnerView.loadAvatarParams(context, attrs);

    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.user_avatar_view, this);
        mInnerView = (UserAvatarInnerImageView)findViewById(R.id.user_avatar_inner_imgview);
        mBorderView = (ComiImageView)findViewById(R.id.user_avatar_border_imgview);
    }

    public void loadAvatarByKey(String sourceType, String sourceValue){
        // This overload always uses level 0 for the border.
        loadBorder(0);
        mInnerView.loadAvatarByKey(sourceType, sourceValue);
    }

    public void loadAvatarByLocalResource(int resourceId, int levelNumber){
        mInnerView.loadLocalResource(resourceId);
        loadBorder(levelNumber);
    }

    public void loadAvatarByKey(String sourceType, String sourceValue, int levelNumber){
        mInnerView.loadAvatarByKey(sourceType, sourceValue);
        loadBorder(levelNumber);
    }

    public void loadAvatarByContent(Uri source, int levelNumber){
        mInnerView.loadContentImage(source, 0, 0);
        loadBorder(levelNumber);

    }

    public void setIsAuthor(boolean isAuthor){
        mInnerView.setIsAuthor(isAuthor);
    }

    public void setIsActor(boolean isActor){
        mInnerView.setIsActor(isActor);
    }

    /**
     * Asks LevelConfigTask for the avatar_border image of the given level. An empty result frees
     * and hides the border view and turns the inner arc on. Otherwise the border image is loaded
     * and the inner arc is turned off, so the two are never both drawn.
     */
    private void loadBorder(int levelNumber){
        String levelBorderUrl = LevelConfigTask.getPrivilegeImgUrl("avatar_border", levelNumber);
        if (TextTool.isEmpty(levelBorderUrl)){
            mBorderView.freeImage();
            mBorderView.setVisibility(View.GONE);
            mInnerView.setIsDrawCircle(true);
        } else {
            mBorderView.setVisibility(View.VISIBLE);
            mBorderView.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(levelBorderUrl, 0, true));
            mInnerView.setIsDrawCircle(false);
        }
    }

    public void freeImage(){
        mInnerView.freeImage();
        mBorderView.freeImage();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mInnerView.getLayoutParams();
        if (lp != null){
            // The margin is one eleventh of the container's measured width, truncated. For
            // example, a width of 110 gives a 10px margin on every side of the inner view.
            int innerMargin = (int)(getMeasuredWidth() / 11.0f);
            lp.setMargins(innerMargin, innerMargin, innerMargin, innerMargin);
            mInnerView.setLayoutParams(lp);
            requestLayout();
        }
    }
}
