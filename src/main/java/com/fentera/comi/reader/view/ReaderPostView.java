/*
 * Shows one post preview on the reader screen: the author's nickname, avatar and identity badge,
 * the reply count, the title, the first text block and an image strip. updatePostData is the entry
 * point; it fills the header, then calls updatePostTitle and updatePostContent, and whether any
 * content text was found decides the title's font. While attached to a window the view is
 * registered with EventCenter, so a PostModifyEvent redraws it with the modified post while
 * keeping the current user and image setting. A click anywhere on the view opens the post detail
 * screen for the post and user it holds.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.PostModifyEvent;
import com.fentera.comi.reader.ComiReaderGlue;
import com.fentera.comi.reader.R;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.widget.PostItemThreeImages;
import com.fentera.comi.widget.UserAvatarView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Note: 阅读界面图文混排控件
 *
 */
public class ReaderPostView extends RelativeLayout implements View.OnClickListener {

	// 图文混排
	protected RelativeLayout mLayout;
	private UserAvatarView		mUserAvatar;
	private TextView	mTxtNickname;
	private TextView	mTxtContent;
	private PostItemThreeImages	mImages;
	private TextView mTxtTitle;
	private ImageView mIvIdentity;
	private TextView	mTvCommentCount;
	
	/**
	 * These hold the values from the last updatePostData call; handleEvent reuses mUserInfo and
	 * isShowImage, and onClick passes both objects on.
	 */
	private PostInfo mPostInfo = null;
	private UserInfo mUserInfo = null;
	private boolean isShowImage = true;

	public ReaderPostView(Context context) {
		super(context);
		initView(context);
	}

	public ReaderPostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@Override
	protected void onAttachedToWindow() {
		// Registering here and unregistering in onDetachedFromWindow means handleEvent only
		// receives events while the view is on a window.
		EventCenter.register(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		EventCenter.unregister(this);
		super.onDetachedFromWindow();
	}
	
	/**
	 * A null userInfo gives an empty nickname, no author mark, null avatar keys and level 0. A
	 * null postInfo gives a reply count of 0 and hides the title and content.
	 */
	void updatePostData(PostInfo postInfo, UserInfo userInfo, boolean isShow) {
		mPostInfo = postInfo;
		mUserInfo = userInfo;
		isShowImage = isShow;
		mTxtNickname.setText(userInfo != null ? userInfo.nickname : "");
		mUserAvatar.setIsAuthor(userInfo != null && userInfo.author_id != 0);
		mUserAvatar.loadAvatarByKey(userInfo != null ? userInfo.avatar : null,
				userInfo != null ? userInfo.icon : null,
				userInfo != null && userInfo.level_info != null ? userInfo.level_info.level : 0);
		mTvCommentCount.setText(ConvertTool.convertLargeNumber(mPostInfo != null ? mPostInfo.reply_count : 0));

		// 身份信息
		if (mUserInfo != null && mUserInfo.identity == 1) {
			mIvIdentity.setVisibility(View.VISIBLE);
			mIvIdentity.setImageResource(R.drawable.identity_author);
		}else if (mUserInfo != null && mUserInfo.identity == 2) {
			mIvIdentity.setVisibility(View.VISIBLE);
			mIvIdentity.setImageResource(R.drawable.identity_offical);
		}else if (mUserInfo != null && mUserInfo.identity == 4) {
			mIvIdentity.setVisibility(View.VISIBLE);
			mIvIdentity.setImageResource(R.drawable.identity_actor);
		}else {
			mIvIdentity.setVisibility(View.GONE);
			mIvIdentity.setImageDrawable(null);
		}

		updatePostTitle();
		// The title font is set on its Paint: bold at the 15 size when a content line is shown,
		// plain at the 14 size when the title stands alone.
		boolean hasContent = updatePostContent();
		if(hasContent == true) {
			mTxtTitle.getPaint().setFakeBoldText(true);
			mTxtTitle.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.common_font_size_15));
		}else {
			mTxtTitle.getPaint().setFakeBoldText(false);
			mTxtTitle.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.common_font_size_14));
		}
		
		// When images are hidden, freeImages is called instead of loading the post's images.
		if(isShowImage == true) {
			mImages.setVisibility(View.VISIBLE);
			mImages.updatePostImages(mPostInfo);
		}else {
			mImages.setVisibility(View.GONE);
			mImages.freeImages();
		}
	}

	/**
	 * Inflating with this as the root makes the layout's children children of this view, so the
	 * findViewById lookups below resolve against it.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.reader_post_view, this);
		
		mUserAvatar = (UserAvatarView) findViewById(R.id.post_item_user_avatar);
		mTxtNickname = (TextView) findViewById(R.id.post_item_nickname);
		mTxtContent = (TextView) findViewById(R.id.post_item_content);
		mImages = (PostItemThreeImages) findViewById(R.id.post_item_images);
		mTxtTitle = (TextView) findViewById(R.id.post_item_title);
		mIvIdentity = (ImageView) findViewById(R.id.post_item_iv_identity);
		mTvCommentCount = (TextView) findViewById(R.id.post_item_reply_count);
		setOnClickListener(this);
	}
	
	/**
	 * Returns whether a title was shown; a title that TextTool.isEmpty treats as empty hides the
	 * view.
	 */
	private boolean updatePostTitle() {
		if(mPostInfo != null && TextTool.isEmpty(mPostInfo.post_title) == false) {
			mTxtTitle.setText(mPostInfo.post_title);
			mTxtTitle.setVisibility(View.VISIBLE);
			return true;
		}else {
			mTxtTitle.setText(null);
			mTxtTitle.setVisibility(View.GONE);
			return false;
		}
		
	}
	
	/**
	 * Scans post_rich in order and keeps the first entry of type "text" with non-empty text. For
	 * example, entries [image, text "", text "hi"] show "hi". Returns whether content is shown.
	 */
	private boolean updatePostContent() {
		String text = null;

		if (mPostInfo != null && mPostInfo.post_rich != null) {
			for (PostInfo.PostRich rich : mPostInfo.post_rich) {
				if("text".equals(rich.content_type) && TextTool.isEmpty(rich.text) == false) {
					text = rich.text;
					break;
				}
			}
		}
		
		if (TextTool.isEmpty(text) == false) {
			mTxtContent.setText(text);
			mTxtContent.setVisibility(View.VISIBLE);
			return true;
		}else {
			mTxtContent.setVisibility(View.GONE);
			mTxtContent.setText(null);
			return false;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleEvent(PostModifyEvent event) {
		// Only events with mModify equal to 1 and at least one post are applied; the first post in
		// the list replaces the shown post. ThreadMode.MAIN delivers it on the main thread, so the
		// views can be updated directly.
		if (event != null && event.mModify == 1 && event.mModifyPosts != null && event.mModifyPosts.size() > 0) {
			updatePostData(event.mModifyPosts.get(0), mUserInfo, isShowImage);
		}
	}

	@Override
	public void onClick(View v) {
		// mPostInfo and mUserInfo are whatever updatePostData last stored, and may be null if it
		// was never called.
		ComiReaderGlue.openPostDetailActivity(getContext(), mPostInfo, mUserInfo, "\u9605\u8bfb\u9875");
	}
}
