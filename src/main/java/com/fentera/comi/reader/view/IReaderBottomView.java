/*
 * Contract for the reader's bottom panel: an implementation supplies its root View, shows or hides
 * the episode post, recommendations and episode ad, updates praise and favor state and
 * previous/next availability, and reports taps to a registered listener.
 */
package com.fentera.comi.reader.view;

import android.view.View;

import com.fentera.comi.data.model.AdContent;
import com.fentera.comi.data.model.ComicContent;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.UserInfo;

import java.util.List;

public interface IReaderBottomView {

    /**
     * Callbacks raised on user taps; onRecommendComicClick passes the id of the tapped recommended
     * comic.
     */
    public static interface IReaderBottomViewListener {
        public void onShareTipClick();
        public void onCommentBtnClick();
        public void onPraiseBtnClick();
        public void onPreviousClick();
        public void onNextClick();
        public void onFavorClick();
        public void onRecommendComicClick(long comicId);
    }

    public void setListener(IReaderBottomViewListener listener);

    public View getView();

    public void showEpPost(PostInfo postInfo, UserInfo userInfo, boolean bDark);

    public void hideEpPost();

    public void setBottomPraiseImageRes(int resId);

    public void setPraiseCount(int praise_cnt);

    public void updateFavorStatus(boolean bFavor);

    /**
     * The two flags say whether a previous and a next episode exist.
     */
    public void updateEpChange(boolean hasPrevious, boolean hasNext);

    public void showRecommend(List<ComicContent> comicContents);

    public void clearEpAd();

    public void hideRecommend();

    public void gonePrasieMark();

    public void hideEpAd();

    public void loadEpAd();

    public  void prepareEPAd(AdContent adContent);
}
