/*
 * Renders a user avatar image over a filled circle that reaches mCircleWidth pixels beyond the
 * padded content box, with an optional stroked arc on the circle's edge and an optional identity
 * badge in the lower-right corner. Styling comes from loadAvatarParams, and the load methods pick
 * a remote URL or a local drawable. onDraw paints the circle and arc first, then lets the parent
 * class draw the image, then draws the badge on top. The badge bitmap is cached in mImgLogo and
 * dropped whenever a badge flag changes, so the next draw decodes the matching drawable.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.ui.ComiUiData;
import com.fentera.ui.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 用户头像
 * 在头像外绘制圆形底色与圆弧线条，并可在右下角显示身份角标
 */

public class UserAvatarInnerImageView extends ComiImageView {
    //头像绘圆参数
    //圆环宽度
    private int     mCircleWidth;

    //是否绘制圆弧线条
    private boolean mIsDrawCircle = true;

    //圆弧颜色
    private int     mCircleColor;

    //线条颜色
    private int     mLineColor;

    //线条起始角度
    private int     mStartAngle;

    //线条扫过角度
    private int     mSweepAngle;
    //圆弧画笔
    private Paint   mPaintCircle        = null;
    //线条画笔
    private Paint   mPaintLine          = null;

    //是否显示达人LOGO
    private boolean mIsAuthor;
    /**
     * Selects the actor badge, but only when mIsAuthor is false, because the author badge takes
     * priority in onDraw.
     */
    private boolean mIsActor;

    //达人LOGO位图
    private Bitmap mImgLogo    = null;
    //右下角角标显示区域
    private final Rect mRect   = new Rect();
    /**
     * Bounds of the stroked arc, reused on every draw so onDraw does not allocate.
     */
    private final RectF mLineRect = new RectF();

    public UserAvatarInnerImageView(Context context) {
        super(context);
        initView();
    }

    public UserAvatarInnerImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    /**
     * Reads the ring width, ring color, arc angles, arc color and author flag from the
     * UserAvatarView styleable. Each has a resource or literal default, and with null attrs every
     * field stays at its Java default. The paints copy their colors only when they are first
     * created in onDraw, so this must run before the first draw to have any visible effect.
     */
    public void loadAvatarParams(Context context, AttributeSet attrs){
        if (attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserAvatarView);
            try {
                mCircleWidth = a.getDimensionPixelSize(R.styleable.UserAvatarView_avatar_circle_width, getResources().getDimensionPixelSize(R.dimen.author_avatar_circle_width));
                mCircleColor = a.getColor(R.styleable.UserAvatarView_avatar_circle_color, getResources().getColor(R.color.common_color_white_alpha));
                mStartAngle = a.getInteger(R.styleable.UserAvatarView_avatar_start_angle, 0);
                mSweepAngle = a.getInteger(R.styleable.UserAvatarView_avatar_sweep_angle, 360);
                mLineColor = a.getColor(R.styleable.UserAvatarView_avatar_line_color, getResources().getColor(android.R.color.transparent));
                mIsAuthor = a.getBoolean(R.styleable.UserAvatarView_avatar_is_author, false);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Shared by both constructors: sets an image process style, stretches the image to the view
     * bounds, clears the background so the drawn circle shows through, and uses the default avatar
     * while loading and on failure.
     */
    private void initView(){
        setProcessStyle(1);
        setScaleType(ImageView.ScaleType.FIT_XY);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setPlaceholderImage(R.drawable.avatar_default);
        setFailureImage(R.drawable.avatar_default);
    }

    public void setIsAuthor(boolean isAuthor){
        // Clearing the cached badge only when the flag actually changes forces onDraw to decode
        // the matching badge drawable. Repeated calls with the same value keep the cached bitmap.
        if (mIsAuthor != isAuthor) mImgLogo = null;
        mIsAuthor = isAuthor;
        invalidate();
    }

    public void setIsActor(boolean isActor){
        if (mIsActor != isActor) mImgLogo = null;
        mIsActor = isActor;
        invalidate();
    }

    public void setIsDrawCircle(boolean isDrawCircle){
        mIsDrawCircle = isDrawCircle;
        invalidate();
    }

    /**
     * Treats a null, empty or "icon_url" type as a URL source. Any other type is mapped through
     * ComiUiData to a local drawable.
     */
    public void loadAvatarByKey(String sourceType, String sourceValue){
        if ("icon_url".equals(sourceType) || TextTool.isEmpty(sourceType)){
            if (!TextTool.isEmpty(sourceValue)){
                String decodeValue = sourceValue;
                // Only values starting with "http" are URL-decoded as UTF-8. If decoding throws,
                // the raw value is kept and loading still goes ahead.
                if (decodeValue.startsWith("http")){
                    try {
                        decodeValue = URLDecoder.decode(sourceValue, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(decodeValue,
                        4, true));
            } else {
                // An empty URL falls back to the default avatar instead of leaving the previous
                // image in place.
                loadLocalResource(R.drawable.avatar_default);
            }
        } else {
            int resId = ComiUiData.getAvatarResID(sourceType);
            if (resId == R.drawable.avatar_default){
                loadLocalResource(R.drawable.avatar_default);
            } else if (AppInfo.isValidResourceId(resId)){
                loadLocalResource(resId);
            }
        }
    }

    @Override
    protected  void onDraw(@NonNull Canvas canvas){
        //绘制圆弧Start
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            // The paints are built lazily on the first draw that has a non-zero size, and their
            // colors are fixed from that point on.
            if (mPaintCircle == null){
                mPaintCircle = new Paint();
                mPaintCircle.setAntiAlias(true);
                mPaintCircle.setColor(mCircleColor);
            }

            if (mPaintLine == null){
                mPaintLine = new Paint();
                mPaintLine.setAntiAlias(true);
                mPaintLine.setStyle(Paint.Style.STROKE);
                mPaintLine.setColor(mLineColor);
                mPaintLine.setStrokeWidth(1.0f);
            }

            // The badge bitmap is decoded once and reused until it is recycled or a badge flag
            // changes; clearing both
            // flags drops it so no badge is drawn.
            if (mIsAuthor){
                if ((mImgLogo == null || mImgLogo.isRecycled())) {
                    mImgLogo = BitmapFactory.decodeResource(getResources(), R.drawable.identity_author);
                }
            } else if (mIsActor){
                if ((mImgLogo == null || mImgLogo.isRecycled())) {
                    mImgLogo = BitmapFactory.decodeResource(getResources(), R.drawable.identity_actor);
                }
            } else {
                mImgLogo = null;
            }

            // The radius is half of the padded extent on the larger axis, plus the ring width,
            // using integer halving. For example, h=100 with 10px top and bottom padding and ring
            // width 4 gives (80/2)+4=44, centred at (50,50).
            float r = w > h ? ((w - getPaddingLeft() - getPaddingRight()) / 2) + mCircleWidth : ((h - getPaddingTop() - getPaddingBottom()) / 2) + mCircleWidth;
            canvas.drawCircle(w / 2, h / 2, r, mPaintCircle);

            // The arc box is the padded content box grown by the ring width on every side. With
            // the numbers above it spans 6..94, a diameter of 88, which matches the circle's
            // radius of 44.
            mLineRect.set(getPaddingLeft() - mCircleWidth, getPaddingTop() - mCircleWidth, w - getPaddingRight() + mCircleWidth, h - getPaddingBottom() + mCircleWidth);
            if(mIsDrawCircle){
                canvas.drawArc(mLineRect, mStartAngle, mSweepAngle, false, mPaintLine);
            }
        }

        //绘制圆弧End

        super.onDraw(canvas);

        if (w > 0 && h > 0 && mImgLogo != null && !mImgLogo.isRecycled()){
            //绘制右下角标
            int markWidth = (int)(w * 0.23);
            int left = w - getPaddingRight() - markWidth;
            int top = h -getPaddingBottom() - markWidth;
            mRect.set(left, top, left + markWidth, top + markWidth);
            canvas.drawBitmap(mImgLogo, null, mRect, null);
        }
    }
}
