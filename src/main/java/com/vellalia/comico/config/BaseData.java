/*
 * Defines integer codes for link content types, home area click actions, praise states and area
 * layouts, and parses the action and category strings that go with them. The action parsers switch
 * on a content type: single-id types carry a bare number, while episode types carry
 * "itemId_episodeId" split on "_". Category strings are "|"-separated items of "id#title" with an
 * optional third "#" field for a colour; several helpers pull titles, ids or CategoryInfo objects
 * out of them. Parse failures are printed and swallowed, so callers get 0, -1, null or a shorter
 * list instead of an exception.
 */
package com.vellalia.comico.config;

import com.fentera.comi.data.model.CategoryInfo;
import com.vellalia.comico.utils.TextTool;

import java.util.ArrayList;
import java.util.List;

public class BaseData {
    /**
     * Content type codes are listed out of numeric order; they must stay distinct, because several
     * are used together as case labels in the parsers below, where two equal values would not
     * compile.
     */
    public static final int CONTENT_TYPE_COMIC_INFO = 1;// 外链到漫画或话页
    public static final int CONTENT_TYPE_AUTHOR = 6;// 外链到作者主页
    public static final int CONTENT_TYPE_COMIC_EP = 2;// 外链到正常话页
    public static final int CONTENT_TYPE_INNER_BROWSER = 3;// 外链到comicool内置浏览器
    public static final int CONTENT_TYPE_LEAGUE = 5;// 外链到联赛主页
    public static final int CONTENT_TYPE_LEAGUE_EP = 7;// 外链到联赛页
    public static final int CONTENT_TYPE_THRID_BROWSER = 8;// 外链到第三方浏览器
    public static final int CONTENT_TYPE_POST_INFO = 9;// 外链到帖子
    public static final int CONTENT_TYPE_OPEN_MALL = 10; // 外链mall商城
    // 新版首页各区域跳转类型
    public static final int AREA_ACTION_UNCLICKABLE = 0;// 区域不可点击
    public static final int AREA_ACTION_LIST_COMIC = 1;// 区域点击进入漫画列表
    public static final int AREA_ACTION_EVENTPAGE = 2;// 区域点击进入活动页
    public static final int AREA_ACTION_RANKPAGE = 3;// 区域点击进入排行榜
    public static final int AREA_ACTION_ALLCOMIC = 4;// 区域点击进入全部作品
    public static final int AREA_ACTION_SIGNED = 5;// 区域点击进入签约主页
    public static final int AREA_ACTION_LIST_ANIME = 6; //区域点击进入动画列表
    public static final int AREA_ACTION_CATEGORY_COMIC = 7; //区域点击进入漫画分类标签
    public static final int AREA_ACTION_CATEGORY_ANIME = 8; //区域点击进入动画分类标签

    public static final int AREA_ACTION_CHANGE = 9; //区域点击换一换

    public static final int CONTENT_TYPE_ANIME_INFO = 15; //外链到动画
    public static final int CONTENT_TYPE_OPEN_CATEGORY_ANIME = 16; //外链到动画分类
    public static final int CONTENT_TYPE_OPEN_ANIME_WITH_EP = 17; //外链到动画某一话
    public static final int CONTENT_TYPE_ADMOB_AD = 20; //admob广告
    public static final int CONTENT_TYPE_GDT_AD = 23; //广点通广告
    public static final int CONTENT_TYPE_ANIME_INDEX_PAGE = 21; //外链到动画首页
    public static final int CONTENT_TYPE_OPEN_RECHARGE = 18; //外链到充值
    public static final int CONTENT_TYPE_OPEN_TIMELINE = 12; // 外链到时间轴
    public static final int CONTENT_TYPE_OPEN_RANK = 11; // 外链排行榜
    public static final int CONTENT_TYPE_OPEN_EVENT_LIST = 14; // 外链到comicool活动列表

    public static final int CONTENT_TYPE_OPEN_CATEGORY = 13; // 外链到comicool分类页面

    /**
     * Praise states: 0 means the state is unknown, not that the user has not praised.
     */
    public static final int PRAISED_UNKNOW = 0;// 不知道用户有没有点赞
    public static final int PRAISED_ALREADY = 1;// 用户已点赞
    public static final int PRAISED_CANCEL = 2;// 用户取消点赞

    /**
     * Only the area types listed in isValidArea count as valid; every deprecated area type below
     * is left out of that list.
     */
    public static final int AREA_TYPE_BANNER = 1;// 横幅焦点图
    @Deprecated
    public static final int AREA_TYPE_POSTER_V = 2;//----此标题已废弃 竖版海报 一排4个
     // 一排三个海报+最新章节  TODO 此为长横幅
    public static final int AREA_TYPE_POSTER_3_V_490_1_H_335_T = 6;
    public static final int AREA_TYPE_POSTER_3_V_490_T_C = 14;// 三个方板带标题
    public static final int AREA_TYPE_POSTER_2_H_262_T = 3;// 横版两个带标题
    public static final int AREA_TYPE_POSTER_2_H_320_T = 13;// 大海报
    public static final int AREA_TYPE_REC_STABLE = 11; //推荐位固定10个
    @Deprecated
    public static final int AREA_TYPE_POSTER_RANK = 5;//----此标题已废弃 已废弃
    @Deprecated
    public static final int AREA_TYPE_UPDATE = 7;//----此标题已废弃 已废弃
    @Deprecated
    public static final int AREA_TYPE_UPDATE_TODAY = 8;//----此标题已废弃 已废弃
    @Deprecated
    public static final int AREA_TYPE_POSTER_2_H_160_P = 9;//----此标题已废弃 已废弃
    public static final int AREA_TYPE_POSTER_1_RANK_T = 10;  //仅用于排行榜
    @Deprecated
    public static final int AREA_TYPE_BUTTON = 12;//----此标题已废弃 已废弃
    public static final int AREA_TYPE_AD = 15;// 广告

    public static final int ORIGINAL = 1;
    public static final int SHUFFLE = 0;

    public static final int OPERATE_TYPE_SUBMIT = 1;
    public static final int OPERATE_TYPE_DELETE = 2;

    public static final String READER_MODE_TYPE_LEAGUE = "league";//联赛模式
    public static final String READER_MODE_TYPE_BET = "bet"; //竞猜模式
    public static final String READER_MODE_TYPE_OTHER = "other";

    /**
     * Comic info actions are a bare number, and comic or league episode actions begin with the
     * comic id before "_". For example type 2 with "123_45" gives 123, type 1 with "123" gives
     * 123, and any other type gives 0.
     */
    public static long getComicIDFromAction(int type, String action) {
        long id = 0;

        switch (type) {
            case BaseData.CONTENT_TYPE_COMIC_INFO:

                if (!TextTool.isEmpty(action)) {
                    try {
                        // A non-numeric action throws, the exception is printed, and id stays 0.
                        id = Long.parseLong(action);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case BaseData.CONTENT_TYPE_COMIC_EP:
            case BaseData.CONTENT_TYPE_LEAGUE_EP:
                if (!TextTool.isEmpty(action)) {
                    // The comic id is the part before the first "_"; an action without "_" is
                    // parsed whole, so type 2 with "123" also yields 123.
                    String[] actionArray = action.split("_");
                    try {
                        id = Long.parseLong(actionArray[0]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                break;
        }

        return id;
    }

    /**
     * The episode id is the second "_" field. Comic and league episode types default to 0, while
     * the anime-with-episode type defaults to -1. For example type 2 with "123_45" gives 45 and
     * "123" gives 0; type 17 with "8_3" gives 3 and "8" gives -1.
     */
    public static long getEpisodeIDFromAction(int type, String action) {
        long id = 0;

        switch (type) {
            case BaseData.CONTENT_TYPE_COMIC_EP:
            case BaseData.CONTENT_TYPE_LEAGUE_EP:
                if (!TextTool.isEmpty(action)) {
                    String[] actionArray = action.split("_");



                    try {
                        // The length check guards the index; without it an action with no "_"
                        // would throw ArrayIndexOutOfBoundsException, which the catch below does
                        // not handle.
                        if(actionArray.length>1)
                            id = Long.parseLong(actionArray[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case BaseData.CONTENT_TYPE_OPEN_ANIME_WITH_EP:
                // Starts at -1 rather than 0; an empty action, a missing second field or a
                // non-numeric episode all leave -1, because the parse throws before anything is
                // assigned.
                id =-1;
                if (!TextTool.isEmpty(action)) {
                    String[] actionArray = action.split("_");

                    if(actionArray.length>1)
                        try {
                            id = Long.parseLong(actionArray[1]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                }
                break;
        }

        return id;
    }

    /**
     * Joins the titles (the field after "#") of well-formed items with " / ", or stops after the
     * first one when isOnlyFist is true. For example "3#Action|5#Comedy" gives "Action / Comedy",
     * or "Action" with isOnlyFist. Returns null when no item has both an id and a title.
     */
    public static String getCategoryText(String categories, boolean isOnlyFist) {
        String resultCategory = null;
        if (!TextTool.isEmpty(categories)) {
            String[] itemArrary = categories.split("\\|");
            if (itemArrary != null && itemArrary.length > 0) {

                for (String categoryItem : itemArrary) {
                    if (!TextTool.isEmpty(categoryItem) && categoryItem.contains("#")) {
                        String[] categoryAry = categoryItem.split("#");

                        if (categoryAry != null && categoryAry.length >= 2) {
                            // An empty result means no title has been taken yet, so the first
                            // title goes in without a separator.
                            if (TextTool.isEmpty(resultCategory)) {
                                resultCategory = categoryAry[1];
                            } else {
                                resultCategory = resultCategory + " / " + categoryAry[1];
                            }

                            if (isOnlyFist) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        return resultCategory;
    }

    /**
     * Reads the id before "#" in the item at the given index of the "|" list. For example
     * ("3#Action|5#Comedy", 1) gives 5. Empty input, an index out of range, a malformed item and a
     * non-numeric id all give 0.
     */
    public static long getCategoryID(String categories, int position) {

        if (!TextTool.isEmpty(categories)) {
            String[] itemArrary = categories.split("\\|");
            // Bounds are checked against the raw "|" fields, malformed ones included, so position
            // counts every field rather than only valid categories.
            if (position < 0 || position >= itemArrary.length) {
                return 0;
            }

            String categoryItem = itemArrary[position];

            if (categoryItem != null &&!TextTool.isEmpty(categoryItem) && categoryItem.contains("#")) {
                String[] categoryAry = categoryItem.split("#");

                if (categoryAry != null && categoryAry.length >= 2) {

                    String categoryID = categoryAry[0];
                    try {
                        return Long.parseLong(categoryID);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Returns null for empty input, otherwise a list that may be empty. Items need only contain
     * "#", not a title, so "3#" still adds 3; items whose id part is not numeric are skipped.
     */
    public static List<Long> getCategoryIDList(String categories) {

        if (TextTool.isEmpty(categories)) {
            return null;
        }
        String[] itemArrary = categories.split("\\|");

        List<Long> returnList = new ArrayList<Long>();
        for (String categoryItem : itemArrary) {
            if (!TextTool.isEmpty(categoryItem) && categoryItem.contains("#")) {
                String[] categoryAry = categoryItem.split("#");
                try {
                    returnList.add(Long.parseLong(categoryAry[0]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return returnList;
    }

    /**
     * Builds one CategoryInfo for each "id#title" item, with an optional third field parsed as
     * color_id. For example "3#Action#2" gives id 3, title "Action" and colour 2. Returns null for
     * empty input.
     */
    public static List<CategoryInfo> getCategorys(String categories) {
        List<CategoryInfo> resultCategory = null;
        if (!TextTool.isEmpty(categories)) {
            String[] itemArrary = categories.split("\\|");
            if (itemArrary != null && itemArrary.length > 0) {
                resultCategory = new ArrayList<CategoryInfo>();
                for (String categoryItem : itemArrary) {
                    if (!TextTool.isEmpty(categoryItem) && categoryItem.contains("#")) {
                        String[] categoryAry = categoryItem.split("#");

                        if (categoryAry != null && categoryAry.length >= 2) {
                            try {

                                CategoryInfo info = new CategoryInfo();
                                info.category_id = Long.parseLong(categoryAry[0]);
                                info.category_title = categoryAry[1];

                                if(categoryAry.length > 2){
                                    info.color_id = Integer.parseInt(categoryAry[2]);
                                }

                                // The add comes only after every parse succeeds, so a non-numeric
                                // colour drops the whole item instead of keeping it without a
                                // colour.
                                resultCategory.add(info);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return resultCategory;
    }

    /**
     * Only the author content type yields an id, from the whole action parsed as a number; other
     * types, empty actions and non-numeric text give 0.
     */
    public static long getAuthorIDFromAction(int type, String action) {
        long  id = 0;

        if(TextTool.isEmpty(action))
            return id;

        switch (type){
            case BaseData.CONTENT_TYPE_AUTHOR:
                try {
                    id = Long.parseLong(action);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
        }
        return id;
    }

    /**
     * Same pattern as getAuthorIDFromAction, but keyed on the league content type.
     */
    public static long getLeagueIDFromAction(int type, String action) {
        long  id = 0;

        if(TextTool.isEmpty(action))
            return id;

        switch (type){
            case BaseData.CONTENT_TYPE_LEAGUE:
                try {
                    id = Long.parseLong(action);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
        }
        return id;
    }

    /**
     * Same pattern as getAuthorIDFromAction, but keyed on the post info content type.
     */
    public static long getPostIDFromAction(int type, String action) {
        long  id = 0;

        if(TextTool.isEmpty(action))
            return id;

        switch (type){
            case BaseData.CONTENT_TYPE_POST_INFO:
                try {
                    id = Long.parseLong(action);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
        }
        return id;
    }

    /**
     * Anime info takes the whole action, and anime-with-episode takes the part before "_". The
     * anime info case has no empty check, so a null or empty action goes straight to
     * Long.parseLong, whose NumberFormatException is caught and leaves 0.
     */
    public static long getAnimeIDFromAction(int type, String action) {
        long id = 0;

        switch (type) {
            case BaseData.CONTENT_TYPE_ANIME_INFO:
                try {
                    id = Long.parseLong(action);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case BaseData.CONTENT_TYPE_OPEN_ANIME_WITH_EP:
                if (!TextTool.isEmpty(action)) {
                    String[] actionArray = action.split("_");
                    try {
                        id = Long.parseLong(actionArray[0]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

        return id;
    }

    /**
     * For the two browser content types the action itself is the address and is returned
     * unchanged; every other type gives null.
     */
    public static String getUrlFromAction(int type, String action){
        // 第三方网页地址收集
        if(type == BaseData.CONTENT_TYPE_INNER_BROWSER
                || type == BaseData.CONTENT_TYPE_THRID_BROWSER){
            return action;
        }

        return null;
    }

    /**
     * Accepts exactly eight current layout types; deprecated and unknown codes all return false.
     */
    public static boolean isValidArea(int type){
        boolean validAreaType = false;

        switch (type){
            case BaseData.AREA_TYPE_BANNER:// 焦点图
            case BaseData.AREA_TYPE_POSTER_2_H_262_T:
            case BaseData.AREA_TYPE_POSTER_2_H_320_T:// 大海报 整张图点击
            case BaseData.AREA_TYPE_REC_STABLE: //推荐位10个
            case BaseData.AREA_TYPE_POSTER_3_V_490_1_H_335_T:
            case BaseData.AREA_TYPE_AD:
            case BaseData.AREA_TYPE_POSTER_1_RANK_T:
            case BaseData.AREA_TYPE_POSTER_3_V_490_T_C:
                validAreaType = true;
                break;


        }

        return validAreaType;
    }

}
