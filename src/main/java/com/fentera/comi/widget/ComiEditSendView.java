/*
 * A comment bar that switches between a collapsed state, with an icon and a praise button, and an
 * edit state, with the text field, the send button and optional camera, gallery and theme buttons
 * for attaching one photo. Typing runs checkEdit through a text watcher, which updates the length
 * counter and enables or disables the send button. A send tap goes through performSendClick, which
 * throttles the tap, cleans the text and hands it to the ComiEditSendListener with the photo Uri
 * and the reply ID. Reply details from setReplyInfo must be set before setEditMode so the hint can
 * name the nickname. Praise state arrives through updatePraise or, while the view is attached, as
 * a bus event, and onLayout records the tallest bottom seen so the keyboard height can be
 * estimated.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.PraiseNotifyEvent;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.ui.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 评论输入、发送控件
 *
 */
public class ComiEditSendView extends RelativeLayout implements View.OnClickListener, PhotoItemView.IPhotoViewListener {

    /**
     * Every callback is invoked only after a null check on the listener, so with no listener set
     * these taps have no outside effect.
     */
    public interface ComiEditSendListener {
        /**
         * 输入框聚焦，进入编辑模式
         * @param reply
         */
        void onEditMode(boolean reply);

        /**
         * 发送点击回调
         * @param content 发送内容
         * @param noname 是否匿名发送
         * @param refID 回复时的ID：ID为0则表示普通的发表评论
         */
        void onSendClick(String content, Uri imageUri, boolean noname, long refID);

        /**
         * 赞的按钮点击回调
         */
        void onPraiseClick();

        /**
         * 相机点击
         */
        void onCameraClick();
        /**
         * 相册点击
         */
        void onGalleryClick();

        /**
         * 主题点击
         */
        void onThemeClick();
    }

    /**
     * Set first in setEditMode, before showInput requests focus. The focus listener fired by that
     * request then sees edit mode already on and does not report it a second time.
     */
    private boolean                 mEditMode           = false;
    private EditText                mEditInput          = null;
    private ImageView               mImgIcon            = null;
    private RelativeLayout          mLayoutEditArea     = null;
    private RelativeLayout          mLayoutSendArea     = null;    //发表区域
    private RelativeLayout          mLayoutPraiseArea   = null;    //赞区域
    private ImageView               mImgPraise          = null;    //赞的图片
    private TextView                mTvPraise           = null;    //赞的数量
    private Button                  mBtnSend            = null;
    private ComiEditSendListener    mLis                = null;
    private long                    mComicID            = 0;
    /**
     * Re-entrancy guard for performSendClick; it is set and cleared within one synchronous call.
     */
    private boolean                 mSending            = false;
    /**
     * Time in milliseconds of the last send attempt that passed the throttle; starting at 0 lets
     * the first tap through.
     */
    private long                    mLastPostTime       = 0;
    private TextView                mTxtCount           = null;

    /**
     * Passed as refID in onSendClick, where 0 means a plain comment rather than a reply. It is
     * reset to 0 when edit mode closes with no draft.
     */
    private long                    mCommentRefID       = 0;     //回复的ID
    private String                  mNickName           = null;  //回复昵称
    private boolean                 mReply              = false; //是否为回复评论

    private int                     mMaxestBottom       = 0;     //布局出现过的最大底部位置（软键盘未弹出时）

    private boolean                 mNeedPhoto          = false; //是否需要发送图片
    private PhotoItemView           mPhotoItem          = null;  //发送的图片
    private ImageView               mImgCamera          = null;  //相机
    private ImageView               mImgGallery         = null;  //相册
    private ImageView               mImgTheme           = null;    //主题选择
    private int                     mEditAreaPadding    = 0;
    /**
     * A photo counts as content on its own: with one attached, the send button is enabled and an
     * empty text can still be sent.
     */
    private Uri                     mUri                = null;    //用户选择的照片地址

    public ComiEditSendView (Context context) {
        super(context);

        initView(context);
    }

    public ComiEditSendView (Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.comi_edit_send_view, this);

        View rootView = ButterKnife.findById(this, R.id.layout_edit_send_root);
        mLayoutEditArea = (RelativeLayout) ButterKnife.findById(this, R.id.edit_send_edit_area);
        mEditInput = (EditText) ButterKnife.findById(this, R.id.edit_send_input);
        mImgIcon = (ImageView) ButterKnife.findById(this, R.id.edit_send_icon);
        mLayoutSendArea = (RelativeLayout) ButterKnife.findById(this, R.id.edit_send_send_area);
        mBtnSend = (Button) ButterKnife.findById(this, R.id.edit_send_btn_send);
        mTxtCount = (TextView) ButterKnife.findById(this, R.id.edit_send_post_txt_count);
        mPhotoItem = (PhotoItemView) ButterKnife.findById(this, R.id.edit_send_photo);
        mImgCamera = (ImageView) ButterKnife.findById(this, R.id.edit_send_camera);
        mImgGallery = (ImageView) ButterKnife.findById(this, R.id.edit_send_gallery);
        mImgTheme = (ImageView) ButterKnife.findById(this, R.id.edit_send_theme);

        mLayoutPraiseArea = (RelativeLayout) ButterKnife.findById(this, R.id.edit_send_praise_area);
        mImgPraise = (ImageView) ButterKnife.findById(this, R.id.edit_praise_img);
        mTvPraise = (TextView) ButterKnife.findById(this, R.id.edit_praise_txt);

        //点击事件
        rootView.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mLayoutEditArea.setOnClickListener(this);
        mLayoutSendArea.setOnClickListener(this);
        mEditInput.setOnClickListener(this);
        mImgCamera.setOnClickListener(this);
        mImgGallery.setOnClickListener(this);
        mImgTheme.setOnClickListener(this);
        mPhotoItem.setListener(this);

        mLayoutPraiseArea.setOnClickListener(this);


        mLastPostTime = 0;

        // The counter starts at 0 of 30, and checkEdit rewrites it with the same format on each
        // text change.
        mTxtCount.setText(String.format(this.getResources().getString(R.string.comment_post_txt_count), 0, 30));

        //需要检查输入内容并决定是否允许发送
        mEditInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkEdit(s);

                // The padding is read from resources only once. checkEdit has just swapped the
                // background drawable, which on Android can replace the view's padding with the
                // drawable's own, so the padding is reapplied after every change to keep the gap
                // steady.
                if (mEditAreaPadding <= 0) {
                    mEditAreaPadding = getResources().getDimensionPixelSize(R.dimen.common_gap);
                }

                mLayoutEditArea.setPadding(mEditAreaPadding, mEditAreaPadding, mEditAreaPadding, mEditAreaPadding);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //检查是否获取焦点
        mEditInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the switch into edit mode notifies the listener. Losing focus changes
                // nothing here, and collapsing is left to setEditMode(false, ...).
                if (hasFocus && !isEditMode()) {
                    //进入编辑状态了
                    setEditMode(true, false);

                    if (mLis != null) {
                        mLis.onEditMode(mReply);
                    }
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering on attach and unregistering on detach means handleEvent receives praise
        // events only while the view is in a window.
        EventCenter.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventCenter.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * 禁用字数限制
     */
    public void disableTextCountLimit() {
        // With the counter gone, the visibility test in checkEdit drops the 60-unit cap, and any
        // text or photo enables sending.
        mTxtCount.setVisibility(GONE);
    }

    public void setComiEditSendListener(ComiEditSendListener lis) {
        mLis = lis;
    }

    public void setComicID(long id) {
        mComicID = id;
    }

    /**
     * Entering edit mode always shows the send area. Leaving it keeps that layout only while text
     * or a photo remains as a draft; otherwise the bar collapses to the icon and praise area and
     * forgets the reply target.
     */
    public void setEditMode(boolean editMode, boolean reply) {
        mEditMode = editMode;

        if (mEditMode) {
            //编辑
            showInput();

            mReply = reply;

            mImgIcon.setVisibility(GONE);
            mLayoutSendArea.setVisibility(VISIBLE);
            mLayoutPraiseArea.setVisibility(GONE);

            // The reply hint needs all three of the reply flag, a non-zero ID and a nickname from
            // setReplyInfo; otherwise the plain comment hint is used.
            if (mReply && mCommentRefID != 0 && !TextTool.isEmpty(mNickName)) {
                String hint = String.format(this.getResources().getString(R.string.comment_reply_hint), mNickName);
                mEditInput.setHint(hint);
            } else {
                String hint = this.getResources().getString(R.string.comment_txt_hint);
                mEditInput.setHint(hint);
            }

            // The photo controls appear only after setNeedPhoto(true), and the preview appears
            // only once a Uri exists.
            if (mNeedPhoto) {
                if (mUri != null) {
                    mPhotoItem.setVisibility(VISIBLE);
                }
                mImgCamera.setVisibility(VISIBLE);
                mImgGallery.setVisibility(VISIBLE);
                mImgTheme.setVisibility(VISIBLE);
            }
        } else {
            //显示的状态
            mEditInput.clearFocus();

            if (!TextTool.isEmpty(mEditInput.getText().toString()) || mUri != null) {
                //说明有草稿，需要保留原来状态
                mImgIcon.setVisibility(GONE);
                mLayoutSendArea.setVisibility(VISIBLE);
                mLayoutPraiseArea.setVisibility(GONE);

                if (mNeedPhoto) {
                    if (mUri != null) {
                        mPhotoItem.setVisibility(VISIBLE);
                    }
                    mImgCamera.setVisibility(VISIBLE);
                    mImgGallery.setVisibility(VISIBLE);
                    mImgTheme.setVisibility(VISIBLE);
                }
            } else {
                mImgIcon.setVisibility(VISIBLE);
                mLayoutSendArea.setVisibility(GONE);
                mLayoutPraiseArea.setVisibility(VISIBLE);

                mPhotoItem.setVisibility(GONE);
                mImgCamera.setVisibility(GONE);
                mImgGallery.setVisibility(GONE);
                mImgTheme.setVisibility(GONE);

                String hint = this.getResources().getString(R.string.comment_txt_hint);
                mEditInput.setHint(hint);

                // Clearing the reply target here means a later plain edit sends refID 0 unless
                // setReplyInfo is called again.
                mCommentRefID = 0;
                mNickName = null;
                mReply = false;
            }
        }
    }

    public void showInput() {
        if (mEditInput != null) {
            mEditInput.requestFocus();

            InputMethodManager im = (InputMethodManager) AppInfo.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(mEditInput, 0);
        }
    }

    public void hideInput() {
        if (mEditInput != null) {
            mEditInput.clearFocus();

            InputMethodManager im = (InputMethodManager) AppInfo.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(mEditInput.getWindowToken(), 0);
        }
    }

    public void setReplyInfo(long refID, String nickname) {
        mCommentRefID = refID;
        mNickName = nickname;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public long getComicID() {
        return mComicID;
    }

    public void clearInputContent() {
        // Clears the photo first, so checkEdit through the text watcher sees neither text nor photo.
        mUri = null;
        mPhotoItem.setVisibility(GONE);
        mEditInput.setText(null);
    }

    public boolean isKeyboardShow() {
        // mMaxestBottom holds the largest bottom seen, and a smaller current bottom means the
        // layout was pushed up. For example, 1920 recorded with 1200 now gives true.
        return mMaxestBottom != 0 && getBottom() < mMaxestBottom;
    }

    /**
     * Meaningful only while isKeyboardShow is true; with 1920 recorded and a bottom of 1200 it
     * returns 720 pixels.
     */
    public int getKeyboardHeigt() {
        return mMaxestBottom - getBottom();
    }

    /**
     * 设置是否可以发送相片
     * @param needPhoto
     */
    public void setNeedPhoto(boolean needPhoto) {
        mNeedPhoto = needPhoto;
    }

    /**
     * 设置并展示相片
     * @param uri
     */
    public void updatePhoto(Uri uri) {
        mUri = uri;

        // With a null Uri the mode is left unchanged, and only the send button is rechecked.
        if (mUri != null) {
            //说明选择了图片
            mPhotoItem.loadImage(null, mUri, this.getMeasuredWidth(), this.getMeasuredHeight());
            //同时设置为编辑状态
            setEditMode(true, true);
        }

        checkEdit(mEditInput.getText() != null ? mEditInput.getText().toString() : null);
    }

    /**
     * 更新赞的内容
     * @param isPraise 是否已赞
     * @param forwardCount 数量
     */
    public void updatePraise(boolean isPraise, int forwardCount) {
        // isPraise chooses between the selected and unselected drawables and text colour state
        // lists, and ConvertTool.convertLargeNumber formats the count.
        if (isPraise) {
            mLayoutPraiseArea.setBackgroundResource(R.drawable.selector_btn_praise_background);
            mImgPraise.setImageResource(R.drawable.selector_btn_praise);
            mTvPraise.setTextColor(getResources().getColorStateList(R.color.selector_btn_praise_text));
        } else {
            mLayoutPraiseArea.setBackgroundResource(R.drawable.selector_btn_praise_background_no);
            mImgPraise.setImageResource(R.drawable.selector_btn_praise_no);
            mTvPraise.setTextColor(getResources().getColorStateList(R.color.selector_btn_praise_text_no));
        }

        mTvPraise.setText(ConvertTool.convertLargeNumber(forwardCount));
    }

    @Override
    public void onPhotoViewClose(PhotoItemView photoItem, Object tag, Uri uri) {
        mUri = null;
        // Loading a null Uri drops the old preview before it is hidden. The send button is then
        // rechecked, because without the photo an empty text no longer qualifies.
        mPhotoItem.loadImage(null, null, 0, 0);
        mPhotoItem.setVisibility(GONE);

        checkEdit(mEditInput.getText() != null ? mEditInput.getText().toString() : null);
    }

    @Override
    public void onPhotoViewClick() {

    }

    @Override
    public void onClick(View v) {
        // The root view and the send area have listeners but match no branch. Having a listener
        // makes them clickable, so taps on them stop there.
        if (v != null) {
            int id = v.getId();

            if (id == R.id.edit_send_praise_area) {
                //点赞
                if (mLis != null) {
                    mLis.onPraiseClick();
                }
            } else if (id == R.id.edit_send_btn_send) {
                //发送
                performSendClick(mEditInput.getText().toString());
            } else if (id == R.id.edit_send_edit_area
                    || id == R.id.edit_send_input) {
                //由收起状态切换到编辑状态
                setEditMode(true, false);

                if (mLis != null) {
                    mLis.onEditMode(mReply);
                }
            } else if (id == R.id.edit_send_camera) {
                if (mLis != null) {
                    mLis.onCameraClick();
                }
            } else if (id == R.id.edit_send_gallery) {
                if (mLis != null) {
                    mLis.onGalleryClick();
                }
            } else if (id == R.id.edit_send_theme) {
                if (mLis != null) {
                    mLis.onThemeClick();
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Keeps the largest non-zero bottom ever laid out, so the value grows with the view and
        // does not shrink when the keyboard pushes the layout up; bottom is in parent coordinates.
        if ((mMaxestBottom < bottom || mMaxestBottom == 0) && bottom != 0) {
            mMaxestBottom = bottom;
        }
    }

    private void performSendClick(String content) {
        if (!mSending) {
            mSending = true;

            long curTime = System.currentTimeMillis();
            // Attempts within 1000 ms of the last accepted one are refused with a toast. For
            // example, with the last at 5000, a tap at 5800 is refused and one at 6100 passes.
            if (curTime > 0 && (curTime - mLastPostTime) <= 1000) {
                //发送过于频繁
                ComiToast.showToast(R.string.comment_toast_too_often);
            } else {
                // The time is recorded before the emptiness check, so an empty attempt also starts
                // a new one-second window.
                mLastPostTime = curTime;

                if (mLis != null) {
                    if (!TextTool.isEmpty(content)) {
                        content = content.trim();
                    }
                    // Text that trims to nothing is refused unless a photo is attached, in which
                    // case the empty string is sent with the Uri.
                    if (TextTool.isEmpty(content) && mUri == null) {
                        ComiToast.showToast(R.string.comment_toast_empty);
                    } else {
                        // Runs of line breaks collapse to one, so a, three newlines, b becomes a,
                        // one newline, b.
                        content = content.replaceAll("[\\n]+", "\n");

                        // noname is always false here, so this view never chooses anonymous
                        // sending.
                        mLis.onSendClick(content, mUri, false, mCommentRefID);
                    }
                }
            }

            mSending = false;
        }
    }

    /**
     * TextTool.getMixTextLenght gives the length in units. The counter shows half of it, rounded
     * up, against a limit of 30, which amounts to a 60-unit cap.
     */
    private void checkEdit(CharSequence str) {
        int txtLen = 0;
        if (!TextTool.isEmpty(str)) {
            txtLen = TextTool.getMixTextLenght(str.toString());
        }

        if (mTxtCount.getVisibility() == VISIBLE) {
            //需要执行字数限制
            int realLen;
            if (txtLen > 0) {
                // Half the length rounded up: 7 units shows 4, 60 shows 30 and 61 shows 31.
                realLen = txtLen % 2 == 0 ? txtLen/2 : (txtLen/2 + 1);
            } else {
                realLen = 0;
            }

            mTxtCount.setText(String.format(this.getResources().getString(
                    R.string.comment_post_txt_count), realLen, 30));

            // A photo alone enables sending even when the text exceeds 60 units, while text on its
            // own needs 1 to 60 units.
            if (mUri != null || (txtLen > 0 && txtLen <= 60)) {
                //满足了字数要求
                mBtnSend.setEnabled(true);
            } else {
                //不满足要求
                mBtnSend.setEnabled(false);
            }

            // The red background marks text over the cap.
            if (txtLen > 60) {
                //超过限制了
                mLayoutEditArea.setBackgroundResource(R.drawable.layer_editarea_background_red);
            } else {
                mLayoutEditArea.setBackgroundResource(R.drawable.layer_editarea_background_gray);
            }
        } else {
            //不存在字数限制，只要有文本或图片就可以了
            if (mUri != null || txtLen > 0) {
                mBtnSend.setEnabled(true);
            } else {
                mBtnSend.setEnabled(false);
            }
        }
    }

    /**
     * Delivered on the main thread, so view updates are allowed here. It mirrors updatePraise,
     * using the count from the event. Queued, so the details header's event, posted while the list
     * lays out, sizes the icon and count in a layout of its own.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void handleEvent(PraiseNotifyEvent event) {
        if (event != null) {
            if (event.isPraise) {
                mLayoutPraiseArea.setBackgroundResource(R.drawable.selector_btn_praise_background);
                mImgPraise.setImageResource(R.drawable.selector_btn_praise);
                mTvPraise.setTextColor(getResources().getColorStateList(R.color.selector_btn_praise_text));
            } else {
                mLayoutPraiseArea.setBackgroundResource(R.drawable.selector_btn_praise_background_no);
                mImgPraise.setImageResource(R.drawable.selector_btn_praise_no);
                mTvPraise.setTextColor(getResources().getColorStateList(R.color.selector_btn_praise_text_no));
            }

            mTvPraise.setText(ConvertTool.convertLargeNumber(event.praiseCount));
        }
    }
}
