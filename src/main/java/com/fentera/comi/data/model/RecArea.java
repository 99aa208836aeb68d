/*
 * Models one recommendation area of a page: its title, poster, click action, style and a list of
 * content items built from server records. The full constructor copies area fields from a
 * HomePageArea and, when asked, fills mDataList through filterAreaContent, which drops invalid and
 * duplicate items and sorts the rest. AreaContent turns each server record into a display item
 * whose IDs and URL BaseData derives from its type and action string. getStatInfo builds the
 * statistics source for the area on first use and caches it.
 */
package com.fentera.comi.data.model;

import android.support.annotation.NonNull;

import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.IAreaActionListener;
import com.fentera.comi.data.IContentActionListener;
import com.fentera.comi.task.business.HomeRecTask;
import com.fentera.comi.task.business.NewRecTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 推荐区域
 */

public class RecArea implements IAreaActionListener {

    /**
     * The full constructor fills the area fields below from HomePageArea; the short constructor
     * sets only type, purpose and use.
     */
    public long     mAreaID;
    public int      mAreaType;
    public long     mUpdateTime;
    public String   mPoster;
    public String   mAreaTitle;
    public String   mSubTitle;
    public int      mAreaAction;
    public int      mAreaFor;

    /**
     * True when the area has a non-zero action; it is set only when area_info is present.
     */
    public boolean  mClickAble;

    public int      mIndexStart;
    public int      mMaxContent;
    /**
     * Returned unchanged by getRecKey; nothing in this class assigns it.
     */
    public Object mReckey;

    // 区域所在的页面
    public int      mAreaUse;
    /**
     * The style stays AREA_STYLE_1 unless area_info supplies one.
     */
    public int      mAreaStyle = AREA_STYLE_1;

    /**
     * Cached statistics source; null until the first getStatInfo call.
     */
    private StatInfo mStatInfo;

    // 关联数据
    public RecRelatedController  mRecController;

    // 是否是第一个区域
    public boolean isFirst;
    // 是否是最后一个区域
    public boolean isLast;

    /**
     * Items shown in the area. It stays null when the full constructor gets a null HomePageArea,
     * and it is empty when filtering is not requested.
     */
    public List<AreaContent> mDataList;

    // 推荐区域内容
    public static class AreaContent implements IContentActionListener {
        public int      mType;
        public String   mTitle;
        public String   mSubtitle;
        public String   mPoster;
        public String   mAction;
        public String   mScore;

        public String   mCategory;

        public int      mColor;
        public int      mIndex;


        // 热门专用
        public int      mCommentCount;
        public int      mPraiseCount;
        public String   mUpdate;
        public long     mUpdateTime;
        public String   mThirdTitle;
        public int      mAlgorithm;                       // 推荐算法类型

        /**
         * A null source leaves every field at its default. Besides the shared display fields, this
         * record also fills the hot-list counters, the update text and time, the third title and
         * the algorithm type.
         */
        public AreaContent(HomeRecTask.HomePageAreaContent content) {
            if (content != null) {
                mType           = content.content_type;
                mTitle          = content.content_title;
                mSubtitle       = content.content_subtitle;
                mPoster         = content.content_poster;
                mAction         = content.content_action;
                mScore          = content.score;
                mCategory       = content.content_category;

                mCommentCount   = content.comment_count;
                mPraiseCount    = content.praise_count;
                mUpdate         = content.update;
                mUpdateTime     = content.update_time;
                mThirdTitle     = content.third_title;
                mAlgorithm      = content.algorithm_type;
            }
        }

        /**
         * Related records carry the algorithm type but none of the counters.
         */
        public AreaContent(NewRecTask.NewRecRelated recRelated) {
            if (recRelated != null) {
                mType           = recRelated.content_type;
                mTitle          = recRelated.content_title;
                mSubtitle       = recRelated.content_subtitle;
                mPoster         = recRelated.content_poster;
                mAction         = recRelated.content_action;
                mScore          = recRelated.score;
                mCategory       = recRelated.content_category;
                mAlgorithm      = recRelated.algorithm_type;
            }
        }

        /**
         * Entrance records supply only the shared display fields.
         */
        public AreaContent(NewRecTask.NewRecEntrance recRelated) {
            if (recRelated != null) {
                mType           = recRelated.content_type;
                mTitle          = recRelated.content_title;
                mSubtitle       = recRelated.content_subtitle;
                mPoster         = recRelated.content_poster;
                mAction         = recRelated.content_action;
                mScore          = recRelated.score;
                mCategory       = recRelated.content_category;
            }
        }

        /**
         * Comic records supply their vertical poster as mPoster.
         */
        public AreaContent(ComicContent comicInfo) {
            if (comicInfo != null) {
                mType           = comicInfo.content_type;
                mTitle          = comicInfo.content_title;
                mSubtitle       = comicInfo.content_subtitle;
                mPoster         = comicInfo.content_poster_v;
                mAction         = comicInfo.content_action;
                mScore          = comicInfo.score;
                mCategory       = comicInfo.content_category;
            }
        }
        @Override
        public int getActionType() {
            return mType;
        }

        /**
         * Each ID getter passes the item's type and action string to BaseData, which derives the
         * value from them.
         */
        @Override
        public long getComicID() {
            return BaseData.getComicIDFromAction(mType, mAction);
        }

        @Override
        public long getEpisodeID() {
            return BaseData.getEpisodeIDFromAction(mType, mAction);
        }

        @Override
        public String getUrl() {
            return BaseData.getUrlFromAction(mType, mAction);
        }

        @Override
        public long getAuthorID() {
            return BaseData.getAuthorIDFromAction(mType, mAction);
        }

        @Override
        public long getLeagueID() {
            return BaseData.getLeagueIDFromAction(mType, mAction);
        }

        @Override
        public long getPostID() {
            return BaseData.getPostIDFromAction(mType, mAction);
        }

        @Override
        public long getAnimeID() {
            return BaseData.getAnimeIDFromAction(mType, mAction);
        }

        @Override
        public boolean handleAction() {
            return false;
        }

        public String getCategory() {
            return  BaseData.getCategoryText(mCategory, true);
        }
    }

    //　基本类型
    public static final int ITEM_TYPE_BANNER            = 0;    // banner
    public static final int ITEM_TYPE_TITLE             = 1;    // title
    public static final int ITEM_TYPE_POSTER_2_H_262_T  = 2;    // 横海报
    public static final int ITEM_TYPE_POSTER_3_V_490_T  = 3;    // 竖海报
    public static final int ITEM_TYPE_POSTER_1_RANK_T   = 4;    // 排行
    public static final int ITEM_TYPE_POSTER_1_H_335_T  = 5;    // 1/1海报
    public static final int ITEM_TYPE_END               = 6;    // 最后的内容
    public static final int ITEM_TYPE_POSTER_2_H_320_T  = 7;    // 宽海报（320， 9：16）
    public static final int ITEM_TYPE_POSTER_3_H_490_T_C= 8;    // 横海报，标题放在内部
    public static final int ITEM_TYPE_ENTRANCE          = 9;    // 入口，文字和按钮
    public static final int ITEM_TYPE_RELATED_BUTTON    = 10;   // 相关推荐按钮
    public static final int ITEM_TYPE_VIP_CHECKIN    = 11;   // vip签到
    public static final int ITEM_TYPE_UNKNOW            = -1;   // 未知

    public static final int AREA_USE_IN_COMIC_REC       = 1; // 区域用于首页漫画推荐
    public static final int AREA_USE_IN_ANIME_REC       = 2; // 区域用于首页动画推荐
    public static final int AREA_USE_IN_NEW_REC         = 3; // 区域用于新版首页推荐
    public static final int AREA_USE_IN_COMIC_DETAILS   = 4; // 区域用于漫画详情页推荐

    /**
     * getStatInfo checks mAreaType, not mAreaStyle, against AREA_STYLE_8.
     */
    public static final int AREA_STYLE_1                = 1;
    public static final int AREA_STYLE_2                = 2;
    public static final int AREA_STYLE_3                = 3;
    public static final int AREA_STYLE_4                = 4;
    public static final int AREA_STYLE_5                = 5;
    public static final int AREA_STYLE_6                = 6;
    public static final int AREA_STYLE_7                = 7;
    public static final int AREA_STYLE_8                = 8;
    public static final int AREA_STYLE_9                = 9;

    /**
     * Minimal constructor: leaves the content list null and the statistics source uncached.
     */
    public RecArea(int area_use, int area_type, int area_for) {
        super();
        mAreaType   = area_type;
        mAreaFor    = area_for;
        mAreaUse    = area_use;

        mStatInfo = null;
    }

    /**
     * isFilterAreaContent decides whether server content becomes items; without it mDataList is
     * created empty. For example, valid contents with IDs 5, 7 and 5 yield two items, for IDs 5
     * and 7, in sorted order.
     */
    public RecArea(int area_use, int area_type, int area_for, HomeRecTask.HomePageArea homePageArea, boolean isFilterAreaContent) {
        this(area_use, area_type, area_for);

        if (homePageArea != null) {
            mAreaID         = homePageArea.area_id;
            mUpdateTime     = homePageArea.update_time;

            if (homePageArea.area_info != null) {
                mPoster         = homePageArea.area_info.area_poster;
                mAreaTitle      = homePageArea.area_info.area_title;
                mSubTitle       = homePageArea.area_info.area_subtitle;
                mAreaAction     = homePageArea.area_info.area_action;

                // 有区域动作就是可以点击的
                mClickAble      = mAreaAction != 0;
                mMaxContent     = homePageArea.area_info.max_content;
                mAreaStyle      = homePageArea.area_info.area_style;
            }

            mDataList = new ArrayList<>();
            if (isFilterAreaContent) {
                List<HomeRecTask.HomePageAreaContent> validAreaContentList = filterAreaContent(homePageArea.area_content);
                if (validAreaContentList != null && validAreaContentList.size() > 0) {
                    for (HomeRecTask.HomePageAreaContent content : validAreaContentList) {
                        mDataList.add(new AreaContent(content));
                    }
                }
            }
        }
    }

    public int getAreaType() {
        return  mAreaType;
    }

    @Override
    public int getAreaAction() {
        return  mAreaAction;
    }

    @Override
    public long getAreaID() {
        return  mAreaID;
    }

    @Override
    public String getAreaTitle() {
        return  mAreaTitle;
    }

    @Override
    public int getAreaFor() {
        return  mAreaFor;
    }

    @Override
    public Object getRecKey() {
        return mReckey;
    }

    @Override
    public int getAreaUse() {
        return mAreaUse;
    }

    @NonNull
    @Override
    public StatInfo getStatInfo() {
        // Built once and cached, so later changes to mAreaUse, mAreaType or mAreaTitle do not
        // reach the returned object.
        if (mStatInfo == null) {
            mStatInfo = new StatInfo();

            // Comic and anime home areas report related_rec with a fixed label when the area type
            // equals AREA_STYLE_8, and homepage with the area title otherwise. New-rec areas
            // report related_rec or new_rec, each with a fixed label. Any other use, including
            // AREA_USE_IN_COMIC_DETAILS, keeps the fields a fresh StatInfo starts with.
            switch (mAreaUse) {
                case AREA_USE_IN_COMIC_REC:
                case AREA_USE_IN_ANIME_REC:
                    if (mAreaType == AREA_STYLE_8) {
                        mStatInfo.stat_from = "related_rec";
                        mStatInfo.stat_from_name = "\u731c\u4f60\u559c\u6b22";
                    } else {
                        mStatInfo.stat_from = "homepage";
                        mStatInfo.stat_from_name = mAreaTitle;
                    }
                    break;

                case AREA_USE_IN_NEW_REC:
                    if (mAreaType == AREA_STYLE_8) {
                        mStatInfo.stat_from = "related_rec";
                        mStatInfo.stat_from_name = "\u731c\u4f60\u559c\u6b22";
                    } else {
                        mStatInfo.stat_from = "new_rec";
                        mStatInfo.stat_from_name = "\u9ad8\u80fd";
                    }
                    break;
            }
        }

        return mStatInfo;
    }

    /**
     * 过滤出有效推荐区域内容
     */
    public static List<HomeRecTask.HomePageAreaContent> filterAreaContent(List<HomeRecTask.HomePageAreaContent> areaContent) {
        // Returns null for a null input and a new list otherwise, leaving the input list
        // untouched.
        List<HomeRecTask.HomePageAreaContent> validAreaContent = null;

        if (areaContent != null) {
            validAreaContent = new ArrayList<HomeRecTask.HomePageAreaContent>();
            Set set = new HashSet<>();

            for (HomeRecTask.HomePageAreaContent pageAreaContent : areaContent) {
                // 存在相同的内容ID，也需要过滤
                if (pageAreaContent.isValid() && ! set.contains(pageAreaContent.content_id)) {
                    validAreaContent.add(pageAreaContent);
                    set.add(pageAreaContent.content_id);
                }
            }

            // Sorting uses HomePageAreaContent's own ordering and runs after de-duplication, so
            // which duplicate survives depends on input order, not sort order.
            Collections.sort(validAreaContent);
        }
        return  validAreaContent;
    }
}
