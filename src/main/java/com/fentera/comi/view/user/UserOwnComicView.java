/*
 * A RelativeLayout card that shows one comic from a user's home page. setUserComicInfo stores the
 * comic and fills the poster, title, description and praise count. A click on the content area
 * then opens ComicDetailsActivity for the stored comic's id. An optional linkage scroll listener
 * can claim clicks first, and in that case the card ignores them.
 */
package com.fentera.comi.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.ComicDetailsActivity;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.task.business.UserHomePageTask;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.widget.ComiImageView;

public class UserOwnComicView extends RelativeLayout {

    /* butter knife begin */

    public UserOwnComicView(Context context) {
        super(context);
        initView(context);
    }

    public UserOwnComicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @BindView(R.id.user_comic_poster) ComiImageView mImgPoster;
    @BindView(R.id.user_comic_txt_title) TextView mTxtTitle;
    @BindView(R.id.author_comic_txt_desc) TextView mTxtDesc;
    @BindView(R.id.user_comic_praise_count) TextView mTxtPraiseCount;

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.user_own_comic_view, this);
        ButterKnife.bind(this);
    }

    /* butter knife end */

    private UserHomePageTask.UserComicInfo mUserComicInfo = null;

    private AbstractLinkageScrollListener mLinkageLis = null;

    /**
     * A null comicInfo clears the stored item, which disables clicks, but it leaves the texts and
     * image from the previous call on screen.
     */
    public void setUserComicInfo(UserHomePageTask.UserComicInfo comicInfo) {
        mUserComicInfo = comicInfo;
        if (mUserComicInfo != null) {
            mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(
                    mUserComicInfo.comic_cover_url, 4, true));
            mTxtTitle.setText(mUserComicInfo.comic_title);
            mTxtDesc.setText(mUserComicInfo.comic_desc);
            mTxtPraiseCount.setText(ConvertTool.convertLargeNumber(mUserComicInfo.comic_praise_count));
        }
    }

    public void setLinkageSrollListener(AbstractLinkageScrollListener lis) {
        mLinkageLis = lis;
    }

    @OnClick(R.id.user_comic_content)
    public void handleClick(View v) {
        // Checked first: when the outer listener reports that it is handling the click, the card
        // does nothing, even with valid data.
        if (mLinkageLis != null && mLinkageLis.isOutsideListHandleClick()) {
            return;
        }
        // Without a stored comic there is no id to open, so the click is dropped.
        if (v == null || mUserComicInfo == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        // Only the content area's id is bound to this handler, so this is the one case that opens
        // details.
        if (v.getId() == R.id.user_comic_content) {
            // The intent carries the comic id as the details-page parameter plus a statistics tag
            // naming the user page as the source.
            getContext().startActivity(new ComiIntent.Builder(getContext(), ComicDetailsActivity.class)
                    .putDetailsPageParams(mUserComicInfo.comic_id)
                    .putStatInfo("userpage", "用户主页").build());
        }
    }
}
