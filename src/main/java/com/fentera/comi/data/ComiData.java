/*
 * Routes taps on recommendation areas and content items to the matching screens. handleAreaAction
 * reads an IAreaActionListener, picks a screen by its action code, and reports a home page click
 * when the area is used on the comic or anime recommendation pages. handleContentAction does the
 * same for an IContentActionListener, without any reporting. Both build their intents with the
 * ComiIntent or WebIntent builders and attach stat info to most targets. getRandomColor is
 * separate: it keeps the last index it chose in static state so that two calls in a row return
 * different category colors.
 */
package com.fentera.comi.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.AnimeActivity;
import com.fentera.comi.activity.AnimeRecActivity;
import com.fentera.comi.activity.CategoryActivity;
import com.fentera.comi.activity.ComicDetailsActivity;
import com.fentera.comi.activity.EventListActivity;
import com.fentera.comi.activity.FullComicActivity;
import com.fentera.comi.activity.ListPageActivity;
import com.fentera.comi.activity.LoginActivity;
import com.fentera.comi.activity.PostDetailActivity;
import com.fentera.comi.activity.RankActivity;
import com.fentera.comi.activity.RechargeActivity;
import com.fentera.comi.activity.TimeLineActivity;
import com.fentera.comi.activity.UserHomePageActivity;
import com.fentera.comi.data.model.RecArea;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.RelatedRecEvent;
import com.fentera.comi.fragment.MineFragment;
import com.fentera.comi.reader.activity.CoolReaderActivity;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;

import java.util.Random;

/**
 * 公共数据处理入口
 */
public class ComiData {

    /**
     * One generator shared by every getRandomColor call.
     */
    private static final Random     mRandom        = new Random();
    /**
     * Holds the index from 0 to 4 that the previous getRandomColor call chose. It starts at 0, so
     * the first call never returns blue.
     */
    private static int              mLastColor;

    /**
     * 获取随机颜色, 至少重新随机两次且不与上一次相同
     */
    public static int getRandomColor(boolean isAlpha) {
        int colorIndex = mRandom.nextInt(5);

        int tryTimes = 0;

        // The loop always runs at least twice because tryTimes starts at 0, and after that it
        // keeps drawing while the index equals the last one. Example with last = 2: drawing 1
        // continues (tries 1 < 2), then drawing 2 continues (equal to last), then drawing 4 at
        // tries 3 stops the loop and returns purple.
        while(mLastColor == colorIndex || tryTimes < 2) {
            colorIndex = mRandom.nextInt(5);
            tryTimes++;
        }

        // Stored before the switch so that the next call avoids this index.
        mLastColor = colorIndex;

        // Returns a color resource ID, not a packed ARGB value. isAlpha picks the translucent
        // variant, and index 4 falls through to default.
        switch (colorIndex) {
            case 0:
                return isAlpha ? R.color.category_blue_alpha : R.color.category_blue;
            case 1:
                return isAlpha ? R.color.category_pink_alpha : R.color.category_pink;
            case 2:
                return isAlpha ? R.color.category_green_alpha : R.color.category_green;
            case  3:
                return isAlpha ? R.color.category_orange_alpha : R.color.category_orange;
            default:
                return isAlpha ? R.color.category_purple_alpha : R.color.category_purple;
        }
    }

    /**
     * 处理专区点击
     */
    public static void handleAreaAction(@NonNull Context context, @NonNull IAreaActionListener listener) {
        // Each action first starts one screen and then reports a home page click, but only when
        // the area is used on the comic or anime recommendation pages. Other uses start the screen
        // without reporting, and unknown action codes do nothing at all.
        switch (listener.getAreaAction()) {
            case BaseData.AREA_ACTION_LIST_COMIC:  //打开漫画专区页面.
                // Opens the list page with type "comic" plus the area ID and title. The signed and
                // anime cases below reuse the same screen and change only the type string.
                context.startActivity(new ComiIntent.Builder(context, ListPageActivity.class)
                    .putListPageParams(listener.getAreaID(), "comic", listener.getAreaTitle())
                    .putStatInfo(listener.getStatInfo()).build());

                switch (listener.getAreaUse()) {
                    case RecArea.AREA_USE_IN_COMIC_REC:
                    case RecArea.AREA_USE_IN_ANIME_REC:
                        // The last argument is -1 for the list, event, rank, signed and full comic
                        // cases, -2 for the two category cases, and -3 for the change action.
                        ComiStat.reportHomePageClicks(listener.getAreaFor(), listener.getAreaTitle(), -1);
                        break;
                }
                break;
            case BaseData.AREA_ACTION_EVENTPAGE://打开专题列表
                context.startActivity(new ComiIntent.Builder(context, EventListActivity.class).
                        putPageTitle(listener.getAreaTitle()).
                        putStatInfo(listener.getStatInfo()).build());

                switch (listener.getAreaUse()) {
                    case RecArea.AREA_USE_IN_COMIC_REC:
                    case RecArea.AREA_USE_IN_ANIME_REC:
                        ComiStat.reportHomePageClicks(listener.getAreaFor(), listener.getAreaTitle(), -1);
                        break;
                }

                break;
            case BaseData.AREA_ACTION_RANKPAGE: //打开排行榜
                context.startActivity(new ComiIntent.Builder(context, RankActivity.class).
                        putStatInfo(listener.getStatInfo()).build());

                switch (listener.getAreaUse()) {
                    case RecArea.AREA_USE_IN_COMIC_REC:
                    case RecArea.AREA_USE_IN_ANIME_REC:
                        ComiStat.reportHomePageClicks(listener.getAreaFor(), listener.getAreaTitle(), -1);
                        break;
                }

                break;
            case BaseData.AREA_ACTION_ALLCOMIC:
                // The full comic intent is the only area target built without stat info.
                context.startActivity(new ComiIntent.Builder(context, FullComicActivity.class).build());

                switch (listener.getAreaUse()) {
                    case RecArea.AREA_USE_IN_COMIC_REC:
                    case RecArea.AREA_USE_IN_ANIME_REC:
                        ComiStat.reportHomePageClicks(listener.getAreaFor(), listener.getAreaTitle(), -1);
                        break;
                }

                break;
            case BaseData.AREA_ACTION_SIGNED: //打开独家列表
                context.startActivity(new ComiIntent.Builder(context, ListPageActivity.class)
                        .putListPageParams(listener.getAreaID(), "signed", listener.getAreaTitle())
                        .putStatInfo(listener.getStatInfo()).build());

                switch (listener.getAreaUse()) {
                    case RecArea.AREA_USE_IN_COMIC_REC:
                    case RecArea.AREA_USE_IN_ANIME_REC:
                        ComiStat.reportHomePageClicks(listener.getAreaFor(), listener.getAreaTitle(), -1);
                        break;
                }

                break;
            case BaseData.AREA_ACTION_LIST_ANIME://打开动画列表
                context.startActivity(new ComiIntent.Builder(context, ListPageActivity.class)
                        .putListPageParams(listener.getAreaID(), "anime", listener.getAreaTitle())
                        .putStatInfo(listener.getStatInfo()).build());

                switch (listener.getAreaUse()) {
                    case RecArea.AREA_USE_IN_COMIC_REC:
                    case RecArea.AREA_USE_IN_ANIME_REC:
                        ComiStat.reportHomePageClicks(listener.getAreaFor(), listener.getAreaTitle(), -1);
                        break;
                }
                break;
            case BaseData.AREA_ACTION_CATEGORY_COMIC://打开风格列表
                // Category argument 1 opens the comic categories and 2 opens the anime ones.
                // handleContentAction uses the same values.
                context.startActivity(new ComiIntent.Builder(context, CategoryActivity.class).
                        putCategoryListPageParams(1).putStatInfo(listener.getStatInfo()).build());

                switch (listener.getAreaUse()) {
                    case RecArea.AREA_USE_IN_COMIC_REC:
                    case RecArea.AREA_USE_IN_ANIME_REC:
                        ComiStat.reportHomePageClicks(listener.getAreaFor(), listener.getAreaTitle(), -2);
                        break;
                }
                break;
            case BaseData.AREA_ACTION_CATEGORY_ANIME:  //打开新番风格列表
                context.startActivity(new ComiIntent.Builder(context, CategoryActivity.class).
                        putCategoryListPageParams(2).putStatInfo(listener.getStatInfo()).build());

                switch (listener.getAreaUse()) {
                    case RecArea.AREA_USE_IN_COMIC_REC:
                    case RecArea.AREA_USE_IN_ANIME_REC:
                        ComiStat.reportHomePageClicks(listener.getAreaFor(), listener.getAreaTitle(), -2);
                        break;
                }
                break;
            case BaseData.AREA_ACTION_CHANGE:   //发送相关推荐事件
                // A null recommendation key skips both the event and all reporting for this click.
                if (listener.getRecKey() != null) {
                    RelatedRecEvent event = new RelatedRecEvent();
                    event.mRecKey = listener.getRecKey();
                    // No screen opens here. The key is carried in a RelatedRecEvent posted through
                    // EventCenter.
                    EventCenter.post(event);

                    switch (listener.getAreaUse()) {
                        case RecArea.AREA_USE_IN_COMIC_REC:
                        case RecArea.AREA_USE_IN_ANIME_REC:
                            ComiStat.reportHomePageClicks(listener.getAreaFor(), listener.getAreaTitle(), -3);
                            break;
                        // Areas used on the new recommendation page report a stable click and a
                        // related recommendation change instead of a home page click.
                        case RecArea.AREA_USE_IN_NEW_REC:
                            ComiStat.reportNewRecStableClick("related_rec", -1, 0);
                            ComiStat.reportRelatedRecChange();
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理各种事件，打开各种activity
     */
    public static void handleContentAction(@NonNull Context context, @NonNull IContentActionListener contentActionListener, StatInfo statInfo) {
        // Dispatches on the action type. statInfo is attached as passed, and unknown types do
        // nothing.
        switch (contentActionListener.getActionType()) {
            case BaseData.CONTENT_TYPE_COMIC_INFO:
                context.startActivity(new ComiIntent.Builder(context, ComicDetailsActivity.class).putDetailsPageParams(contentActionListener.getComicID()).putStatInfo(statInfo).build());
                break;
            case BaseData.CONTENT_TYPE_COMIC_EP:
                // Opens the reader at the given comic and episode with source "other". The league
                // episode case below differs only in passing "league".
                context.startActivity(new ComiIntent.Builder(context,CoolReaderActivity.class).
                        putReaderPageParams(contentActionListener.getComicID(), contentActionListener.getEpisodeID(),
                                null,null, "other", 0L).putStatInfo(statInfo).build());

                break;
            case BaseData.CONTENT_TYPE_INNER_BROWSER:
                // Opens the URL in the in-app browser with the app name as its title. The
                // third-party case below hands the same URL to ThirdPartTool instead.
                context.startActivity(new WebIntent.Builder(context,ComiWebBrowserActivity.class).
                        putBrowserParams(contentActionListener.getUrl(), context.getResources().getText(R.string.app_name)).putStatInfo(statInfo).build());
                break;
            case BaseData.CONTENT_TYPE_THRID_BROWSER:
                ThirdPartTool.openBrowser(context, contentActionListener.getUrl());
                break;
            case BaseData.CONTENT_TYPE_AUTHOR:
                // Opens the user home page for the author ID. The middle argument is null and the
                // last is 1.
                context.startActivity(new ComiIntent.Builder(context, UserHomePageActivity.class).putUserPageParams(contentActionListener.getAuthorID()
                        , null, 1).putStatInfo(statInfo).build());
                break;
            case BaseData.CONTENT_TYPE_LEAGUE_EP:
                context.startActivity(new ComiIntent.Builder(context,CoolReaderActivity.class).
                        putReaderPageParams(contentActionListener.getComicID(), contentActionListener.getEpisodeID(),
                                null,null, "league", 0L).putStatInfo(statInfo).build());
                break;
            case BaseData.CONTENT_TYPE_POST_INFO:
                // Only the post ID is supplied; the first two detail arguments are null.
                context.startActivity(new ComiIntent.Builder(context, PostDetailActivity.class).
                        putPostDetailPageParams(null, null, contentActionListener.getPostID()).putStatInfo(statInfo).build());
                break;
            case BaseData.CONTENT_TYPE_OPEN_TIMELINE:
                context.startActivity(new ComiIntent.Builder(context, TimeLineActivity.class).putStatInfo(statInfo).build());
                break;
            case BaseData.CONTENT_TYPE_OPEN_CATEGORY:  //打开漫画分类列表
                context.startActivity(new ComiIntent.Builder(context, CategoryActivity.class).
                        putCategoryListPageParams(1).putStatInfo(statInfo).build());
                break;
            case BaseData.CONTENT_TYPE_OPEN_CATEGORY_ANIME: //打开动画分类列表
                // When AppInfo reports no anime support, this case and the two anime cases below
                // return without opening anything.
                if (AppInfo.isSupportAnime()) {
                    context.startActivity(new ComiIntent.Builder(context, CategoryActivity.class).
                            putCategoryListPageParams(2).putStatInfo(statInfo).build());
                }
                break;
            case BaseData.CONTENT_TYPE_ANIME_INFO:
                if (AppInfo.isSupportAnime()) {
                    // Passes -1L as the episode argument, whereas the next case passes the
                    // listener's episode ID.
                    context.startActivity(new ComiIntent.Builder(context, AnimeActivity.class).putAnimePageParams(contentActionListener.getAnimeID()
                            , -1L).putStatInfo(statInfo).build());
                }
                break;
            case BaseData.CONTENT_TYPE_OPEN_ANIME_WITH_EP:
                if (AppInfo.isSupportAnime()) {
                    context.startActivity(new ComiIntent.Builder(context, AnimeActivity.class).putAnimePageParams(contentActionListener.getAnimeID()
                            , contentActionListener.getEpisodeID()).putStatInfo(statInfo).build());
                }
                break;
            case BaseData.CONTENT_TYPE_OPEN_RANK: //打开排行榜
                context.startActivity(new ComiIntent.Builder(context, RankActivity.class).
                        putStatInfo(statInfo).build());

                break;
            case BaseData.CONTENT_TYPE_OPEN_RECHARGE:
                context.startActivity(new ComiIntent.Builder(context, RechargeActivity.class).putStatInfo(statInfo).build());
                break;
            case BaseData.CONTENT_TYPE_ANIME_INDEX_PAGE:
                // This intent carries no stat info.
                context.startActivity(new ComiIntent.Builder(context, AnimeRecActivity.class).build());
                break;
            case BaseData.CONTENT_TYPE_OPEN_EVENT_LIST:
                context.startActivity(new ComiIntent.Builder(context, EventListActivity.class).
                        putPageTitle(context.getString(R.string.event_list_title)).putStatInfo(statInfo).build());
                break;
            case BaseData.CONTENT_TYPE_OPEN_MALL: //打开商城, 失败时进入登录页
                // The mall call gets only the context. Stat info is attached only to the login
                // page opened when that call returns false.
                if (!MineFragment.openMall(context)) {
                    context.startActivity(new ComiIntent.Builder(context, LoginActivity.class).putLoginPageParam().putStatInfo(statInfo).build());
                }
                break;
            default:
                break;
        }
    }
}
