/*
 * Holds the numeric codes for home areas and content actions, and turns each pair of an action
 * type and its url string into typed ids. The url's format depends on the type: a bare number,
 * "firstId_secondId", or plain text. Category strings are split the same way across several
 * methods: "|" separates entries and "#" separates the fields "id#title#color". Each parse catches
 * NumberFormatException and gives a default of 0, -1 or null instead of throwing.
 */
package com.fentera.comi.data;

import android.support.annotation.NonNull;

import com.fentera.comi.data.model.CategoryInfo;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.List;

public class BaseData {
    /**
     * Area layout codes. The deprecated ones are rejected by isValidArea.
     */
    public static final int AREA_TYPE_BANNER = 1;
    public static final int AREA_TYPE_POSTER_2_H_262_T = 3;
    public static final int AREA_TYPE_POSTER_2_H_320_T = 13;
    public static final int AREA_TYPE_POSTER_3_V_490_1_H_335_T = 6;
    public static final int AREA_TYPE_POSTER_3_V_490_T_C = 14;
    public static final int AREA_TYPE_AD = 15;
    public static final int AREA_TYPE_REC_STABLE = 11;
    public static final int AREA_TYPE_POSTER_1_RANK_T = 10;
    @Deprecated
    public static final int AREA_TYPE_POSTER_2_H_160_P = 9;
    @Deprecated
    public static final int AREA_TYPE_UPDATE = 7;
    @Deprecated
    public static final int AREA_TYPE_UPDATE_TODAY = 8;
    @Deprecated
    public static final int AREA_TYPE_BUTTON = 12;
    @Deprecated
    public static final int AREA_TYPE_POSTER_V = 2;
    @Deprecated
    public static final int AREA_TYPE_POSTER_RANK = 5;

    public static final int AREA_ACTION_UNCLICKABLE = 0;
    public static final int AREA_ACTION_LIST_COMIC = 1;
    public static final int AREA_ACTION_EVENTPAGE = 2;
    public static final int AREA_ACTION_RANKPAGE = 3;
    public static final int AREA_ACTION_ALLCOMIC = 4;
    public static final int AREA_ACTION_SIGNED = 5;
    public static final int AREA_ACTION_LIST_ANIME = 6;
    public static final int AREA_ACTION_CATEGORY_COMIC = 7;
    public static final int AREA_ACTION_CATEGORY_ANIME = 8;
    public static final int AREA_ACTION_CHANGE = 9;


    /**
     * Action types passed as action_type to the parsers below. Each type decides how the paired
     * url string is read.
     */
    public static final int CONTENT_TYPE_COMIC_INFO = 1;
    public static final int CONTENT_TYPE_COMIC_EP = 2;
    public static final int CONTENT_TYPE_INNER_BROWSER = 3;
    public static final int CONTENT_TYPE_LEAGUE = 5;
    public static final int CONTENT_TYPE_AUTHOR = 6;
    public static final int CONTENT_TYPE_LEAGUE_EP = 7;
    public static final int CONTENT_TYPE_THRID_BROWSER = 8;
    public static final int CONTENT_TYPE_POST_INFO = 9;
    public static final int CONTENT_TYPE_OPEN_MALL = 10;
    public static final int CONTENT_TYPE_OPEN_RANK = 11;
    public static final int CONTENT_TYPE_OPEN_TIMELINE = 12;
    public static final int CONTENT_TYPE_OPEN_CATEGORY = 13;
    public static final int CONTENT_TYPE_OPEN_EVENT_LIST = 14;
    public static final int CONTENT_TYPE_ANIME_INFO = 15;
    public static final int CONTENT_TYPE_OPEN_CATEGORY_ANIME = 16;
    public static final int CONTENT_TYPE_OPEN_ANIME_WITH_EP = 17;
    public static final int CONTENT_TYPE_OPEN_RECHARGE = 18;
    public static final int CONTENT_TYPE_ADMOB_AD = 20;
    public static final int CONTENT_TYPE_ANIME_INDEX_PAGE = 21;
    public static final int CONTENT_TYPE_GDT_AD = 23;


    public static final String READER_MODE_TYPE_BET = "bet";
    public static final String READER_MODE_TYPE_LEAGUE = "league";
    public static final String READER_MODE_TYPE_OTHER = "other";

    public static final int OPERATE_TYPE_SUBMIT = 1;
    public static final int OPERATE_TYPE_DELETE = 2;

    public static final int PRAISED_UNKNOW = 0;
    public static final int PRAISED_ALREADY = 1;
    public static final int PRAISED_CANCEL = 2;

    public static final int SHUFFLE = 0;
    public static final int ORIGINAL = 1;

    // 判断Action是否可用
    public static boolean isValidContent(@NonNull IContentActionListener data) {
        boolean isValid = false;
        // An id-based type is valid only when the id it needs is non-zero. Browser types need a
        // non-empty url, and the open-page and ad types need nothing. Any type not listed keeps
        // isValid false.
        switch (data.getActionType()) {
            case CONTENT_TYPE_COMIC_INFO:
                isValid = !(data.getComicID() == 0);
                break;
            case CONTENT_TYPE_COMIC_EP:
            case CONTENT_TYPE_LEAGUE_EP:
                isValid = !(data.getComicID() == 0 || data.getEpisodeID() == 0);
                break;
            case CONTENT_TYPE_INNER_BROWSER:
            case CONTENT_TYPE_THRID_BROWSER:
                isValid = !TextTool.isEmpty(data.getUrl());
                break;
            case CONTENT_TYPE_OPEN_MALL:
            case CONTENT_TYPE_OPEN_TIMELINE:
            case CONTENT_TYPE_OPEN_RANK:
            case CONTENT_TYPE_OPEN_CATEGORY:
            case CONTENT_TYPE_OPEN_CATEGORY_ANIME:
            case CONTENT_TYPE_OPEN_RECHARGE:
            case CONTENT_TYPE_ADMOB_AD:
            case CONTENT_TYPE_OPEN_EVENT_LIST:
            case CONTENT_TYPE_ANIME_INDEX_PAGE:
            case CONTENT_TYPE_GDT_AD:
                isValid = true;
                break;
            case CONTENT_TYPE_POST_INFO:
                isValid = !(data.getPostID() == 0);
                break;
            case CONTENT_TYPE_LEAGUE:
                isValid = !(data.getLeagueID() == 0);
                break;
            case CONTENT_TYPE_AUTHOR:
                isValid = !(data.getAuthorID() == 0);
                break;
            case CONTENT_TYPE_ANIME_INFO:
                isValid = !(data.getAnimeID() == 0);
                break;
            case CONTENT_TYPE_OPEN_ANIME_WITH_EP:
                // Unlike the comic episode case, an episode id of 0 passes here. Only -1 fails,
                // and -1 is what getEpisodeIDFromAction returns for this type when the url has no
                // second part.
                isValid = !(data.getAnimeID() == 0 || data.getEpisodeID() == -1);
                break;
        }
        return isValid;
    }

    public static boolean isValidArea(int aType) {
        // Accepts exactly the non-deprecated area types. Type 9, for example, returns false.
        switch (aType) {
            case AREA_TYPE_BANNER:
            case AREA_TYPE_POSTER_2_H_262_T:
            case AREA_TYPE_POSTER_3_V_490_1_H_335_T:
            case AREA_TYPE_POSTER_1_RANK_T:
            case AREA_TYPE_POSTER_2_H_320_T:
            case AREA_TYPE_AD:
            case AREA_TYPE_REC_STABLE:
            case AREA_TYPE_POSTER_3_V_490_T_C:
                return true;
            default:
                return false;
        }
    }

    /**
     * For COMIC_INFO the whole url is the comic id. For the episode types the url is
     * "comicId_episodeId", so "123_45" gives 123. A null or non-numeric url makes parseLong throw
     * NumberFormatException, which is caught, and any other type leaves 0.
     */
    public static long getComicIDFromAction(int action_type , String url) {
        long comicID = 0;

        switch (action_type) {
            case CONTENT_TYPE_COMIC_INFO:
                try {
                    comicID = Long.parseLong(url);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case CONTENT_TYPE_COMIC_EP:
            case CONTENT_TYPE_LEAGUE_EP: {
                if (!TextTool.isEmpty(url)) {
                    String[] urls = url.split("_");
                    try {
                        // With no "_" in the url, split returns the whole string, so "123" still
                        // gives 123.
                        comicID = Long.parseLong(urls[0]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        return comicID;
    }

    /**
     * Reads the part after "_": "123_45" gives 45. For comic and league episodes a missing part or
     * a bad number gives 0.
     */
    public static long getEpisodeIDFromAction(int action_type , String url) {
        long episodeID = 0;

        switch (action_type) {
            case CONTENT_TYPE_COMIC_EP:
            case CONTENT_TYPE_LEAGUE_EP: {
                if (!TextTool.isEmpty(url)) {
                    String[] urls = url.split("_");
                    if(urls.length > 1) {
                        try {
                            episodeID = Long.parseLong(urls[1]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            case CONTENT_TYPE_OPEN_ANIME_WITH_EP: {
                // Starts at -1 rather than 0, so isValidContent can tell an anime url without an
                // episode part, such as "88", from one that has an episode.
                episodeID = -1;
                if (!TextTool.isEmpty(url)) {
                    String[] urls = url.split("_");
                    if(urls.length > 1) {
                        try {
                            episodeID = Long.parseLong(urls[1]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
        }
        return episodeID;
    }

    /**
     * 获取漫画分类名
     * @param categoryValue
     * @return 获取类别名，以"/"做分隔符
     */
    public static String getCategoryText(String categoryValue, boolean dropExtendCategory) {
        // Builds the display text from the title field of each "id#title" entry. For example
        // "3#A|5#B" gives "A / B".
        if(TextTool.isEmpty(categoryValue)) {
            return null;
        } else {
            String[] categoryArray = categoryValue.split("\\|");
            String result = null;
            for(String text : categoryArray) {
                // Entries with no "#" are skipped. So is "3#", because split drops trailing empty
                // strings and leaves only ["3"]. If no entry qualifies, the result stays null.
                if(!TextTool.isEmpty(text) && text.contains("#")) {
                    String[] categorys = text.split("#");
                    if(categorys.length >= 2) {
                        if(TextTool.isEmpty(result)) {
                            result = categorys[1];
                        } else {
                            result = result + " / " + categorys[1];
                        }
                        // With dropExtendCategory set, only the first usable title is returned, so
                        // "3#A|5#B" gives "A".
                        if(dropExtendCategory) {
                            return result;
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Picks the id of the entry at index among the "|"-separated entries. For "3#A|5#B", index 1
     * gives 5. An out-of-range index, an entry without a title, or a non-numeric id each give 0.
     */
    public static long getCategoryID(String categoryValue, int index) {
        if(TextTool.isEmpty(categoryValue)) {
            return 0;
        }
        String[] categoryArray = categoryValue.split("\\|");
        if(index < 0 || index >= categoryArray.length) {
            return 0;
        }
        String text = categoryArray[index];
        if(TextTool.isEmpty(text) || !text.contains("#")) {
            return 0;
        }
        String[] categorys = text.split("#");
        if(categorys.length < 2) {
            return 0;
        }
        try {
            return Long.parseLong(categorys[0]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns null for empty input but an empty list when nothing parses. Unlike getCategorys, an
     * entry needs only a "#", not a title, so "3#|x#B" gives [3]: "x" fails to parse and is
     * skipped.
     */
    public static List<Long> getCategoryIDList(String categoryValue) {
        if(TextTool.isEmpty(categoryValue)) {
            return null;
        }

        String[] categoryArray = categoryValue.split("\\|");
        List<Long> categoryList = new ArrayList<>();
        for(String text : categoryArray) {
            if(!TextTool.isEmpty(text) && text.contains("#")) {
                try {
                    categoryList.add(Long.parseLong(text.split("#")[0]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return categoryList;
    }

    /**
     * 获取漫画分类信息，输出List<CategoryInfo>
     * @param categoryValue
     * @return 例如："3#雙黎之馬烏#1"->CategoryInfo(category_id = 3, category_title = "雙黎之馬烏", color_id = 1)
     */
    public static List<CategoryInfo> getCategorys(String categoryValue) {
        // The list stays null only for empty input; otherwise it may come back empty. color_id
        // keeps its default when there is no third field.
        List<CategoryInfo> list = null;
        if(!TextTool.isEmpty(categoryValue)) {
            String[] categoryArray = categoryValue.split("\\|");
            list = new ArrayList<>();
            for(String text : categoryArray) {
                if(!TextTool.isEmpty(text) && text.contains("#")) {
                    String[] categorys = text.split("#");
                    if(categorys.length >= 2) {
                        // The add sits inside the try, so a bad colour drops the whole entry.
                        // "3#A#x" parses id 3 and title "A", then fails on "x" and is never added.
                        try {
                            CategoryInfo categoryInfo = new CategoryInfo();
                            categoryInfo.category_id = Long.parseLong(categorys[0]);
                            categoryInfo.category_title = categorys[1];
                            if(categorys.length > 2) {
                                categoryInfo.color_id = Integer.parseInt(categorys[2]);
                            }
                            list.add(categoryInfo);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * The author, league and post parsers share one rule: the url must be a bare number and the
     * type must match exactly. Anything else, or a parse failure, gives 0.
     */
    public static long getAuthorIDFromAction(int action_type, String url) {
        long authorID = 0;
        if(!TextTool.isEmpty(url) && action_type == CONTENT_TYPE_AUTHOR) {
            try {
                authorID = Long.parseLong(url);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return authorID;
    }

    public static long getLeagueIDFromAction(int action_type, String url) {
        long leagueID = 0;
        if(!TextTool.isEmpty(url) && action_type == CONTENT_TYPE_LEAGUE) {
            try {
                leagueID = Long.parseLong(url);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return leagueID;
    }

    public static long getPostIDFromAction(int action_type, String url) {
        long postID = 0;
        if(!TextTool.isEmpty(url) && action_type == CONTENT_TYPE_POST_INFO) {
            try {
                postID = Long.parseLong(url);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return postID;
    }

    /**
     * A plain substring test, so any value containing "extract" anywhere, such as "preextract",
     * counts.
     */
    public static boolean isExtract(String value) {
        if(!TextTool.isEmpty(value)
                && value.contains("extract")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ANIME_INFO reads the whole url as the id. OPEN_ANIME_WITH_EP reads the part before "_", so
     * "88_3" gives 88. Failures and other types give 0.
     */
    public static long getAnimeIDFromAction(int action_type, String url) {
        long animeID = 0;
        switch (action_type){
            case CONTENT_TYPE_ANIME_INFO:
                try {
                    animeID = Long.parseLong(url);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case CONTENT_TYPE_OPEN_ANIME_WITH_EP: {
                if (!TextTool.isEmpty(url)) {
                    String[] urls = url.split("_");
                    try {
                        animeID = Long.parseLong(urls[0]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        return animeID;
    }

    public static String getUrlFromAction(int action_type, String url) {
        // A url is returned only for the two browser types, and null otherwise, even when a url
        // was given.
        if (action_type == CONTENT_TYPE_INNER_BROWSER || action_type == CONTENT_TYPE_THRID_BROWSER) {
            return url;
        }
        return null;
    }
}
