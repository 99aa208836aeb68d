/*
 * A reusable navigation bar view. It inflates a fixed layout with a left image and text, a
 * centered title, two right image slots, a right text and a loading indicator, and then configures
 * them from XML attributes. The integer codes in mAttrIconLeft1, mAttrIconRight1 and
 * mAttrIconRight2 are shared state: initView sets them from attributes, the set...Visible methods
 * claim a free slot (code -1) for an icon, and onClick reads the same codes to choose which
 * IComiTitleBarListener callback to fire. onMeasure and several setters recompute the title's side
 * padding so the title stays centered between the left and right areas.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.RotateDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.comi.toolbox.AppInfo;
import com.fentera.skin.manager.loader.SkinManager;
import com.fentera.widget.R;

/**
 * TitleBar，通用导航条
 */
public class ComiTitleBar extends RelativeLayout implements View.OnClickListener {

    private ImageView mImgLeft1;
    private ImageView mImgRight1;
    private ImageView mImgRight2;
    private TextView  mTxtRight1;
    private TextView  mTxtTitle;
    private TextView  mTxtLeft1;
    private LinearLayout mLeftArea;
    private LinearLayout mRightArea;
    private ImageView    mImgLoading;
    /**
     * Rotate drawable whose level is driven by updateLoadingPercent. It is loaded once in initView
     * and reused for every progress update.
     */
    private RotateDrawable mRotateDrawable;

    // 左侧图标: 0 返回, 1 消息, 2 关闭
    // 右侧图标: 0 下载, 1 设置, 2 分享, 3 信息, 4 更多, 5 搜索, 6 编辑, 7 编辑用户信息
    private int mAttrIconLeft1     = -1;
    /**
     * For all three icon codes, -1 marks an empty slot, and the set...Visible methods treat -1 as
     * a slot they may claim for their own icon.
     */
    private int mAttrIconRight1    = -1;
    private int mAttrIconRight2    = -1;
    /**
     * Label texts as read from attributes, and for the right one also as set by showTxtRight1.
     * onClick passes these strings to the listener, not the TextView contents, and skips the
     * callback when they are empty.
     */
    private String mAttrTxtRight1 = null;
    private String mAttrTxtLeft1  = null;

    /**
     * Receiver of click callbacks; while it is null, onClick returns without doing anything.
     */
    private IComiTitleBarListener mListener;

    /**
     * Delegates with null attributes, so initView inflates and wires the views but skips all
     * attribute handling. The icon codes then stay -1 and the optional views keep their layout
     * defaults.
     */
    public ComiTitleBar(Context context) {
        this(context, null);
    }

    public ComiTitleBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initView(context, attrs);
    }

    public ComiTitleBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    /**
     * Inflates title_bar into this view, caches its children and registers this class as their
     * click handler. The cached fields are non-null for every later method call as long as the
     * layout contains each id.
     */
    private void initView(@NonNull Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.title_bar, this);

        mLeftArea  = (LinearLayout) this.findViewById(R.id.titlebar_left_area);
        mRightArea = (LinearLayout) this.findViewById(R.id.titlebar_right_area);

        mImgLeft1  = (ImageView) this.findViewById(R.id.titlebar_left_btn1);
        mImgRight1 = (ImageView) this.findViewById(R.id.titlebar_right_btn1);
        mImgRight2 = (ImageView) this.findViewById(R.id.titlebar_right_btn2);
        mTxtRight1 = (TextView) this.findViewById(R.id.titlebar_right_txt1);
        mTxtTitle  = (TextView) this.findViewById(R.id.titlebar_title);
        mTxtLeft1  = (TextView) this.findViewById(R.id.titlebar_left_txt1);
        mImgLoading = (ImageView) this.findViewById(R.id.titlebar_loading);

        // Clicks on the five interactive children all arrive in onClick, which tells them apart by
        // view id. The title and the loading image get no listener.
        mImgLeft1.setOnClickListener(this);
        mImgRight1.setOnClickListener(this);
        mImgRight2.setOnClickListener(this);
        mTxtRight1.setOnClickListener(this);
        mTxtLeft1.setOnClickListener(this);

        // The getDrawable overload that takes a theme exists from Lollipop on, so older releases
        // use the one-argument form. The cast requires loading_circle to be a rotate drawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mRotateDrawable = (RotateDrawable) getResources().getDrawable(R.drawable.loading_circle, null);
        } else {
            mRotateDrawable = (RotateDrawable) getResources().getDrawable(R.drawable.loading_circle);
        }

        if (attrs != null) {
            // The finally block recycles the TypedArray even if a lookup throws.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ComiTitleBar);
            try {
                String str = ta.getString(R.styleable.ComiTitleBar_titlebar_title);
                if (!TextUtils.isEmpty(str)) {
                    mTxtTitle.setText(str);
                }

                // The title color defaults to white when the attribute is absent.
                int textColor = ta.getColor(R.styleable.ComiTitleBar_titlebar_title_color, getResources().getColor(R.color.common_color_white));
                mTxtTitle.setTextColor(textColor);

                // A size of 0 means the attribute is unset, so the layout's own text size is kept.
                // The value is already in pixels, hence COMPLEX_UNIT_PX.
                int textSize = ta.getDimensionPixelSize(R.styleable.ComiTitleBar_titlebar_title_size, 0);
                if (textSize > 0) {
                    mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }

                // Side texts are shown only when non-empty and are otherwise set to GONE, so they
                // take no width in the side areas that updateViewSize measures.
                mAttrTxtLeft1 = ta.getString(R.styleable.ComiTitleBar_titlebar_txt_left1);
                if (!TextUtils.isEmpty(mAttrTxtLeft1)) {
                    mTxtLeft1.setText(mAttrTxtLeft1);
                    mTxtLeft1.setVisibility(VISIBLE);
                } else {
                    mTxtLeft1.setVisibility(GONE);
                }

                mAttrTxtRight1 = ta.getString(R.styleable.ComiTitleBar_titlebar_txt_right1);
                if (!TextUtils.isEmpty(mAttrTxtRight1)) {
                    mTxtRight1.setText(mAttrTxtRight1);
                    mTxtRight1.setVisibility(VISIBLE);
                } else {
                    mTxtRight1.setVisibility(GONE);
                }

                // The background falls back to the skin manager's status bar color, so an unset
                // attribute follows the active skin.
                int backgroundColor = ta.getColor(R.styleable.ComiTitleBar_titlebar_background_color, SkinManager.getInstance().getColor(R.color.statusbar_bg));
                setBackgroundColor(backgroundColor);

                // The code picks the drawable. A code with no case, for example 5 on the left,
                // still makes the image visible with whatever image the layout gave it.
                mAttrIconLeft1 = ta.getInteger(R.styleable.ComiTitleBar_titlebar_icon_left1, -1);
                if (mAttrIconLeft1 != -1) {
                    switch (mAttrIconLeft1) {
                        case 0:
                            mImgLeft1.setImageResource(R.drawable.selector_titlebar_btn_back_white);
                            break;
                        case 1:
                            mImgLeft1.setImageResource(R.drawable.selector_titlebar_btn_msg_white);
                            break;
                        case 2:
                            mImgLeft1.setImageResource(R.drawable.selector_titlebar_btn_close_white);
                            break;
                        default:
                            break;
                    }

                    mImgLeft1.setVisibility(VISIBLE);
                } else {
                    mImgLeft1.setVisibility(GONE);
                }

                // The code is stored so that onClick and the set...Visible methods can later find
                // which right slot holds which icon.
                mAttrIconRight1 = ta.getInteger(R.styleable.ComiTitleBar_titlebar_icon_right1, -1);
                if (mAttrIconRight1 != -1) {
                    switch (mAttrIconRight1) {
                        case 0:
                            mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_download_white);
                            break;
                        case 2:
                            mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_share_white);
                            break;
                        case 3:
                            mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_info_white);
                            break;
                        case 4:
                            mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_more_white);
                            break;
                        case 5:
                            mImgRight1.setImageResource(R.drawable.selector_titlebar_search_btn_white);
                            break;
                        case 6:
                            mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_edit_white);
                            break;
                        case 7:
                            mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_edit_userinfo_white);
                            break;
                        default:
                            break;
                    }

                    mImgRight1.setVisibility(VISIBLE);
                } else {
                    mImgRight1.setVisibility(GONE);
                }

                mAttrIconRight2 = ta.getInteger(R.styleable.ComiTitleBar_titlebar_icon_right2, -1);
                if (mAttrIconRight2 != -1) {
                    switch (mAttrIconRight2) {
                        case 0:
                            mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_download_white);
                            break;
                        case 2:
                            mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_share_white);
                            break;
                        case 3:
                            mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_info_white);
                            break;
                        case 4:
                            mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_more_white);
                            break;
                        case 5:
                            mImgRight2.setImageResource(R.drawable.selector_titlebar_search_btn_white);
                            break;
                        case 6:
                            mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_edit_white);
                            break;
                        case 7:
                            mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_edit_userinfo_white);
                            break;
                        default:
                            break;
                    }

                    mImgRight2.setVisibility(VISIBLE);
                } else {
                    mImgRight2.setVisibility(GONE);
                }

            } finally {
                ta.recycle();
            }
        }
    }

    /**
     * Measures normally first, so that the side areas have measured widths, and then pads the
     * title from them.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        updateViewSize();
    }

    /**
     * Pads the title on both sides by the wider of the two side areas, so the text stays centered
     * across the whole bar. Before the first measure pass both measured widths are 0, which gives
     * no padding.
     */
    private void updateViewSize() {
        if (mTxtTitle != null) {

            int leftW = mLeftArea.getMeasuredWidth();
            int rightW = mRightArea.getMeasuredWidth();

            // Example: with a left area of 48px and a right area of 96px, the padding is 96 on
            // each side, so the title gets the bar width minus 192px.
            int sizePadding = leftW > rightW ? leftW : rightW;
            mTxtTitle.setPadding(sizePadding, 0, sizePadding, 0);
        }
    }

    /**
     * Returns this so that configuration calls can be chained.
     */
    public ComiTitleBar setTitleBarListener(IComiTitleBarListener listener) {
        mListener = listener;
        return this;
    }

    public ComiTitleBar setTitle(CharSequence title) {
        mTxtTitle.setText(title);
        return this;
    }

    public ComiTitleBar setTitle(int resId) {
        mTxtTitle.setText(resId);
        return this;
    }

    /**
     * Stores the resolved string as well, because onClick reports mAttrTxtRight1 rather than the
     * view's text. It then re-pads the title, since the right area's width changes.
     */
    public ComiTitleBar showTxtRight1(int resId) {
        mAttrTxtRight1 = getResources().getString(resId);
        mTxtRight1.setText(mAttrTxtRight1);
        mTxtRight1.setVisibility(VISIBLE);
        updateViewSize();
        return this;
    }

    /**
     * Only hides the view; mAttrTxtRight1 keeps its value.
     */
    public ComiTitleBar hideTxtRight1() {
        mTxtRight1.setVisibility(GONE);
        updateViewSize();
        return this;
    }

    /**
     * A disabled view receives no clicks, so onClick is not reached for this text while it is
     * disabled.
     */
    public void setTxtRight1Enable(boolean enable) {
        mTxtRight1.setEnabled(enable);
    }

    public boolean isTxtRight1Enable() {
        return mTxtRight1.isEnabled();
    }

    /**
     * Shows the dialog-style loading image. This replaces any drawable that updateLoadingPercent
     * set.
     */
    public void startLoading() {
        mImgLoading.setImageResource(R.drawable.loading_circle_dialog);
        mImgLoading.setVisibility(VISIBLE);
    }

    /**
     * Clears the image as well as hiding it, so the next startLoading or updateLoadingPercent call
     * supplies its own drawable.
     */
    public void finishLoading() {
        mImgLoading.setImageDrawable(null);
        mImgLoading.setVisibility(GONE);
    }

    /**
     * Maps a fraction to a drawable level in 0..10000, the range Drawable levels use. For example,
     * 0.25 gives level 2500. Values outside 0..1 are not clamped here.
     */
    public void updateLoadingPercent(float percent) {
        mRotateDrawable.setLevel((int) (percent * 10000));
        mImgLoading.setImageDrawable(mRotateDrawable);
        mImgLoading.setVisibility(VISIBLE);
    }

    /**
     * Share uses code 2 and is shown only when AppInfo.SUPPORT_SHARE is also true. If a slot
     * already holds share, only its visibility changes. Otherwise the first empty slot, right1
     * before right2, is claimed and keeps code 2 afterwards. If both slots hold other icons,
     * nothing changes.
     */
    public void setShareVisible(boolean visible) {
        if (mAttrIconRight1 == 2 || mAttrIconRight2 == 2) {
            if (mAttrIconRight1 == 2) {
                mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_share_white);
                mImgRight1.setVisibility((visible && AppInfo.SUPPORT_SHARE) ? VISIBLE : GONE);
            }
            if (mAttrIconRight2 == 2) {
                mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_share_white);
                mImgRight2.setVisibility((visible && AppInfo.SUPPORT_SHARE) ? VISIBLE : GONE);
            }

        } else if (mAttrIconRight1 == -1) {
            mAttrIconRight1 = 2;
            mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_share_white);
            mImgRight1.setVisibility((visible && AppInfo.SUPPORT_SHARE) ? VISIBLE : GONE);

        } else if (mAttrIconRight2 == -1) {
            mAttrIconRight2 = 2;
            mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_share_white);
            mImgRight2.setVisibility((visible && AppInfo.SUPPORT_SHARE) ? VISIBLE : GONE);
        }

        updateViewSize();
    }

    /**
     * Same slot rule as setShareVisible, using code 0 and without the share-support check.
     */
    public void setDownloadVisible(boolean visible) {
        if (mAttrIconRight1 == 0 || mAttrIconRight2 == 0) {
            if (mAttrIconRight1 == 0) {
                mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_download_white);
                mImgRight1.setVisibility(visible ? VISIBLE : GONE);
            }
            if (mAttrIconRight2 == 0) {
                mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_download_white);
                mImgRight2.setVisibility(visible ? VISIBLE : GONE);
            }

        } else if (mAttrIconRight1 == -1) {
            mAttrIconRight1 = 0;
            mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_download_white);
            mImgRight1.setVisibility(visible ? VISIBLE : GONE);

        } else if (mAttrIconRight2 == -1) {
            mAttrIconRight2 = 0;
            mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_download_white);
            mImgRight2.setVisibility(visible ? VISIBLE : GONE);
        }

        updateViewSize();
    }

    /**
     * Same slot rule, using code 3. The title padding is left to the next measure pass.
     */
    public void setInfoVisible(boolean visible) {
        if (mAttrIconRight1 == 3 || mAttrIconRight2 == 3) {
            if (mAttrIconRight1 == 3) {
                mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_info_white);
                mImgRight1.setVisibility(visible ? VISIBLE : GONE);
            }
            if (mAttrIconRight2 == 3) {
                mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_info_white);
                mImgRight2.setVisibility(visible ? VISIBLE : GONE);
            }

        } else if (mAttrIconRight1 == -1) {
            mAttrIconRight1 = 3;
            mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_info_white);
            mImgRight1.setVisibility(visible ? VISIBLE : GONE);

        } else if (mAttrIconRight2 == -1) {
            mAttrIconRight2 = 3;
            mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_info_white);
            mImgRight2.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Same slot rule, using code 4.
     */
    public void setMoreVisible(boolean visible) {
        if (mAttrIconRight1 == 4 || mAttrIconRight2 == 4) {
            if (mAttrIconRight1 == 4) {
                mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_more_white);
                mImgRight1.setVisibility(visible ? VISIBLE : GONE);
            }
            if (mAttrIconRight2 == 4) {
                mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_more_white);
                mImgRight2.setVisibility(visible ? VISIBLE : GONE);
            }
        } else if (mAttrIconRight1 == -1) {
            mAttrIconRight1 = 4;
            mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_more_white);
            mImgRight1.setVisibility(visible ? VISIBLE : GONE);

        } else if (mAttrIconRight2 == -1) {
            mAttrIconRight2 = 4;
            mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_more_white);
            mImgRight2.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Same slot rule, using code 6.
     */
    public void setEditVisible(boolean visible) {
        if (mAttrIconRight1 == 6 || mAttrIconRight2 == 6) {
            if (mAttrIconRight1 == 6) {
                mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_edit_white);
                mImgRight1.setVisibility(visible ? VISIBLE : GONE);
            }
            if (mAttrIconRight2 == 6) {
                mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_edit_white);
                mImgRight2.setVisibility(visible ? VISIBLE : GONE);
            }
        } else if (mAttrIconRight1 == -1) {
            mAttrIconRight1 = 6;
            mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_edit_white);
            mImgRight1.setVisibility(visible ? VISIBLE : GONE);

        } else if (mAttrIconRight2 == -1) {
            mAttrIconRight2 = 6;
            mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_edit_white);
            mImgRight2.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Same slot rule, using code 7.
     */
    public void setEditUserInfoVisible(boolean visible) {
        if (mAttrIconRight1 == 7 || mAttrIconRight2 == 7) {
            if (mAttrIconRight1 == 7) {
                mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_edit_userinfo_white);
                mImgRight1.setVisibility(visible ? VISIBLE : GONE);
            }
            if (mAttrIconRight2 == 7) {
                mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_edit_userinfo_white);
                mImgRight2.setVisibility(visible ? VISIBLE : GONE);
            }
        } else if (mAttrIconRight1 == -1) {
            mAttrIconRight1 = 7;
            mImgRight1.setImageResource(R.drawable.selector_titlebar_btn_edit_userinfo_white);
            mImgRight1.setVisibility(visible ? VISIBLE : GONE);

        } else if (mAttrIconRight2 == -1) {
            mAttrIconRight2 = 7;
            mImgRight2.setImageResource(R.drawable.selector_titlebar_btn_edit_userinfo_white);
            mImgRight2.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Grows the bar by padding and pushes its content down by the same amount. For example, with a
     * 48px common_bar_height and padding 24, the height becomes 72 and the top 24px stay empty.
     * Layout params must already be set, which happens once the view is in a parent. A padding of
     * 0 or less leaves the bar untouched.
     */
    public void updateTopPadding(int padding) {
        if (padding > 0) {
            ViewGroup.LayoutParams lp = getLayoutParams();

            lp.height = getResources().getDimensionPixelSize(R.dimen.common_bar_height) + padding;

            setLayoutParams(lp);

            setPadding(0, padding, 0, 0);
        }
    }

    /**
     * Turns the left image into the message icon unless it holds the back icon (code 0). For
     * example, codes -1 and 2 both become 1, after which left clicks go to onTitleBarMessageClick.
     * The badge variant is used when has is true.
     */
    public void setMessageNotice(boolean has) {
        if (mAttrIconLeft1 != 0) {
            mAttrIconLeft1 = 1;
            mImgLeft1.setImageResource(has ? R.drawable.selector_titlebar_btn_msg_white_withmsg: R.drawable.selector_titlebar_btn_msg_white);
            mImgLeft1.setVisibility(VISIBLE);
        }

        updateViewSize();
    }

    public void updateBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void updateTitleColor(int color) {
        if (mTxtTitle != null) {
            mTxtTitle.setTextColor(color);
        }
    }

    /**
     * Swaps only the image of slots that already hold share; their visibility and codes stay as
     * they are.
     */
    public void updateShareIcon(boolean has) {
        if (mAttrIconRight1 == 2 && mImgRight1 != null) {
            mImgRight1.setImageResource(has ? R.drawable.selector_titlebar_btn_share_white_withmsg: R.drawable.selector_titlebar_btn_share_white);
        }

        if (mAttrIconRight2 == 2 && mImgRight2 != null) {
            mImgRight2.setImageResource(has ? R.drawable.selector_titlebar_btn_share_white_withmsg: R.drawable.selector_titlebar_btn_share_white);
        }
    }

    /**
     * Routes a click by view id and then by that slot's current icon code, so a slot repurposed by
     * a set...Visible method fires its new icon's callback. Codes without a case, such as -1, fire
     * nothing.
     */
    @Override
    public final void onClick(final View v) {

        if (mListener == null || v == null) {
            return;
        }

        int vid = v.getId();

        // On the left image only codes 0 and 1 have callbacks, so the close icon (code 2) produces
        // none.
        if (vid == R.id.titlebar_left_btn1) {
            switch (mAttrIconLeft1) {
                case 0:
                    mListener.onTitleBarBackClick();
                    break;
                case 1:
                    mListener.onTitleBarMessageClick();
                    break;
                default:
                    break;
            }
        } else if (vid == R.id.titlebar_right_btn1) {
            switch (mAttrIconRight1) {
                case 0:
                    mListener.onTitleBarDownloadClick();
                    break;
                case 1:
                    mListener.onTitleBarSettingClick();
                    break;
                case 2:
                    mListener.onTitleBarShareClick();
                    break;
                case 3:
                    mListener.onTitleBarInfoClick();
                    break;
                case 4:
                    mListener.onTitleBarMoreClick();
                    break;
                case 5:
                    mListener.onTitleBarSearchClick();
                    break;
                case 7:
                    mListener.onTitleBarEditUserInfoClick();
                    break;
                default:
                    break;
            }
        } else if (vid == R.id.titlebar_right_btn2) {
            switch (mAttrIconRight2) {
                case 0:
                    mListener.onTitleBarDownloadClick();
                    break;
                case 1:
                    mListener.onTitleBarSettingClick();
                    break;
                case 2:
                    mListener.onTitleBarShareClick();
                    break;
                case 3:
                    mListener.onTitleBarInfoClick();
                    break;
                case 4:
                    mListener.onTitleBarMoreClick();
                    break;
                case 5:
                    mListener.onTitleBarSearchClick();
                    break;
                case 7:
                    mListener.onTitleBarEditUserInfoClick();
                    break;
                default:
                    break;
            }
        } else if (vid == R.id.titlebar_right_txt1) {
            // Reports the stored label, and nothing when it is empty.
            if (!TextUtils.isEmpty(mAttrTxtRight1)) {
                mListener.onTitleBarRightTextClick(mAttrTxtRight1);
            }
        } else if (vid == R.id.titlebar_left_txt1) {
            if (!TextUtils.isEmpty(mAttrTxtLeft1)) {
                mListener.onTitleBarLeftTextClick(mAttrTxtLeft1);
            }
        }
    }

    /**
     * 监听接口
     */
    public abstract static class IComiTitleBarListener {
        /**
         * Every callback has an empty default, so subclasses override only the ones they use.
         */
        public void onTitleBarBackClick() {};
        public void onTitleBarInfoClick() {};
        public void onTitleBarMoreClick() {};
        public void onTitleBarShareClick() {};
        public void onTitleBarDownloadClick() {};
        public void onTitleBarSettingClick() {};
        public void onTitleBarMessageClick() {}
        public void onTitleBarSearchClick() {}
        public void onTitleBarEditUserInfoClick() {};

        public void onTitleBarLeftTextClick(String text) {
        };
        public void onTitleBarRightTextClick(String text) {
        };
    }
}
