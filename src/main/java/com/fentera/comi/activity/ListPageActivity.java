/*
 * Hosts a content list fragment whose category, type and sort are chosen from the list type in the
 * intent, with the title taken from the intent or falling back to the app name. Only the signed
 * list type shows the title-bar info button, which opens a web page with stat info attached. That
 * list type also sends a page-enter stat once per activity instance, when it first resumes.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.fragment.ContentListFragment;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.widget.ComiTitleBar;

public class ListPageActivity extends BaseActivity {

    public static final String LIST_TYPE_SIGNED = "signed";
    public static final String LIST_TYPE_ANIME = "anime";
    public static final String LIST_TYPE_COMIC = "comic";

    @BindView(R.id.listpage_title)
    ComiTitleBar mComiTitleBar;

    /**
     * May be null or an unrecognised value, and then the comic defaults below apply.
     */
    private String mListType;
    /**
     * Guards the signed-rank enter stat so it is reported only on the first onResume, not again
     * after returning from another screen.
     */
    private boolean mStatReported = false;
    private StatInfo mStatInfo = null;

    private final ComiTitleBar.IComiTitleBarListener mTitleBarLis = new ComiTitleBar.IComiTitleBarListener() {
        @Override
        public void onTitleBarBackClick() {
            finish();
        }

        @Override
        public void onTitleBarInfoClick() {
            // Only reachable for the signed list type, since the info button is shown only then.
            startActivity(new WebIntent.Builder(ListPageActivity.this, ComiWebBrowserActivity.class)
                    .putBrowserParams("http://m.reader-app.example/act/question/signed-author.html", getText(R.string.app_name))
                    .putStatInfo("signed_rank", "签约作者排行榜")
                    .build()
            );
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listpage);
        ButterKnife.bind(this);

        long listPageID = BaseIntent.getListPageID(getIntent());
        String title = BaseIntent.getPageTitle(getIntent());
        mListType = BaseIntent.getListPageType(getIntent());
        mStatInfo = BaseIntent.getStatInfo(getIntent());

        // These defaults are the comic values, so an empty, missing or unknown list type lists the
        // same content as LIST_TYPE_COMIC.
        int category = 2;
        String type = "area";
        String sort = "update_time";
        if (!TextTool.isEmpty(mListType)) {
            switch (mListType) {
                case LIST_TYPE_ANIME:
                    category = 7;
                    type = "area_anime";
                    sort = "update_time";
                    break;
                case LIST_TYPE_COMIC:
                    category = 2;
                    type = "area";
                    sort = "update_time";
                    break;

                case LIST_TYPE_SIGNED:
                    // The signed list is sorted by score; anime and comic are sorted by update
                    // time.
                    category = 5;
                    type = "signed";
                    sort = "score";
                    break;

                default:
                    break;
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The list page id from the intent is passed through, and the fragment's stat source is
        // fixed here whatever stat info the intent carried.
        ContentListFragment listFragment = ContentListFragment.newInstance(0, 0, category, type, sort, listPageID, null, true, null);
        listFragment.setNeedScrollBar(true);
        listFragment.updateStatInfo(new StatInfo("morepage", "更多漫画列表"));
        // replace swaps out any fragment already in the container.
        transaction.replace(R.id.list_comic_content, listFragment);
        transaction.commit();

        if (!TextTool.isEmpty(title)) {
            mComiTitleBar.setTitle(title);
        } else {
            mComiTitleBar.setTitle(R.string.app_name);
        }

        mComiTitleBar.setInfoVisible(LIST_TYPE_SIGNED.equals(mListType));
        mComiTitleBar.setTitleBarListener(mTitleBarLis);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LIST_TYPE_SIGNED.equals(mListType) && !mStatReported) {
            mStatReported = true;
            // Passes the source name from the intent's stat info, or null when the intent carried
            // none.
            ComiStat.reportSignedRankPageEnter(mStatInfo != null ? mStatInfo.stat_from_name : null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
