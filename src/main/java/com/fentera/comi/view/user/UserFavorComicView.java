/*
 * Shows one comic from a user's favorites on a profile page: the poster, title, formatted praise
 * count and a favorite button. setUserComicInfo binds the data and sets the button state from
 * UserCache. updateFavor lets the owner refresh only the button for a given comic ID. Tapping the
 * content area opens the comic details screen, unless a linked scroll listener claims the click
 * first.
 */
package com.fentera.comi.view.user;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.task.UserDataTask;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.widget.ComiImageView;

public class UserFavorComicView extends RelativeLayout {

    @BindView(R.id.user_comic_poster)
    ComiImageView mImgPoster;

    @BindView(R.id.user_comic_txt_title)
    TextView      mTxtTitle;

    @BindView(R.id.user_comic_praise_count)
    TextView      mTxtPraiseCount;

    @BindView(R.id.btn_favor)
    Button        mBtnFavor;

    private UserHomePageTask.UserComicInfo mUserComicInfo = null;
    /**
     * Optional; when it reports isOutsideListHandleClick, handleClick ignores the click so the
     * enclosing list can handle it.
     */
    private AbstractLinkageScrollListener  mLinkageLis = null;

    public UserFavorComicView(Context context) {
        super(context);
        initView(context);
    }

    public UserFavorComicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(
                R.layout.user_favor_comic_view, this);
        ButterKnife.bind(this);
    }

    /**
     * A null comicInfo is stored, and the method returns without touching the views, so the
     * previous content stays visible.
     */
    public void setUserComicInfo(UserHomePageTask.UserComicInfo comicInfo) {
        mUserComicInfo = comicInfo;

        if (null != mUserComicInfo) {
            mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mUserComicInfo.comic_cover_url, 4, true));
            mTxtTitle.setText(mUserComicInfo.comic_title);

            // The praise count goes through ConvertTool.convertLargeNumber rather than being shown
            // raw.
            mTxtPraiseCount.setText(ConvertTool.convertLargeNumber(mUserComicInfo.comic_praise_count));
        }

        if (null == mUserComicInfo) {
            return;
        }

        // The button's click is wired here rather than by @OnClick so the listener can be removed
        // for comics already in favorites; such a button is disabled and shows the cancel label,
        // so it offers no way to remove a favorite.
        if (UserCache.isFavorComic(mUserComicInfo.comic_id)) {
            mBtnFavor.setText(R.string.read_btn_favor_cancel);
            mBtnFavor.setEnabled(false);
            mBtnFavor.setOnClickListener(null);
        } else {
            mBtnFavor.setText(R.string.read_btn_favor);
            mBtnFavor.setEnabled(true);
            mBtnFavor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mUserComicInfo at click time, so a later rebind changes which comic is
                    // favored.
                    UserDataTask.favor(1, mUserComicInfo.comic_id, 0L, "bookmark_page", null);
                }
            });
        }
    }

    /**
     * Same button logic as setUserComicInfo, but keyed by the given ID, which the listener
     * captures; it does not check that the ID matches the bound comic.
     */
    public void updateFavor(final long comicID) {
        if (UserCache.isFavorComic(comicID)) {
            mBtnFavor.setText(R.string.read_btn_favor_cancel);
            mBtnFavor.setEnabled(false);
            mBtnFavor.setOnClickListener(null);
        } else {
            mBtnFavor.setText(R.string.read_btn_favor);
            mBtnFavor.setEnabled(true);
            mBtnFavor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDataTask.favor(1, comicID, 0L, "bookmark_page", null);
                }
            });
        }
    }

    public void setLinkageSrollListener(AbstractLinkageScrollListener srollListener) {
        mLinkageLis = srollListener;
    }

    @OnClick({
            R.id.user_comic_content
    })
     public void handleClick(View v) {
        // The linkage listener check comes before the null checks, so a claimed click is dropped
        // even when data is bound.
        if (null != mLinkageLis && mLinkageLis.isOutsideListHandleClick()) {
            return;
        }

        if (null == v || null == mUserComicInfo || null == getContext()) {
            return;
        }

        if (v.getId() == R.id.user_comic_content) {
            // Opens the details screen for the bound comic_id, tagged with the statistic source
            // passed to the details page.
            Intent intent = new ComiIntent.Builder(getContext(),
                    ComicDetailsActivity.class).putDetailsPageParams(
                    mUserComicInfo.comic_id).putStatInfo(
                    "userpage",
                    "\u7528\u6237\u4e3b\u9875").build();
            getContext().startActivity(intent);
        }
    }
}
