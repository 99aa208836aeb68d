/*
 * Hosts one post-list fragment filtered by intent extras and keeps the title bar showing a post or
 * featured count. onCreate reads the comic, league, anime and user ids plus the include, honor and
 * page title values. It reports entry stats for two include values and puts the fragment into the
 * content container. It then decides whether the fragment shows a send button and sets the first
 * title. The fragment reports counts back through onPostCountUpdate, which rewrites the title.
 * onDestroy calls unInit on the fragment.
 */
package com.fentera.comi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.fragment.PostFragment;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.widget.ComiTitleBar;

public class PostListActivity extends BaseActivity {
    @BindView(R.id.post_list_titlebar)
    ComiTitleBar mTitleBar;

    private long mComicID = 0;
    private long mLeagueID = 0;
    private long mAnimeID = 0;
    private String mHonor = null;

    /**
     * These are the last counts received. The extract count is kept between updates unless a
     * positive value replaces it.
     */
    private int mPostCount;
    private int mExtractCount;

    private PostFragment mFragment = null;

    private String mInclude;
    private String mPageTitle;

    private final PostFragment.AbstractPostFragmentListener mFragmentLis = new PostFragment.AbstractPostFragmentListener() {
        @Override
        public void onPostCountUpdate(int postCount, int extractCount) {
            updateTitle(postCount, extractCount);
        }
    };

    /**
     * postCount is always stored. The extract count is replaced only when none is stored yet or
     * the new value is positive, so a later zero does not erase a known count. For example, with
     * 12 stored, an update of (30, 0) keeps 12 and (30, 5) stores 5.
     */
    private void updateTitle(int postCount, int extractCount) {
        mPostCount = postCount;
        if (mExtractCount == 0 || extractCount > 0) {
            mExtractCount = extractCount;
        }

        // The title is written only while the title bar is bound.
        if (null != mTitleBar) {
            String titleTxt = null;
            // With honor "extract", the title shows only the extract count, and the post count is
            // ignored.
            if ("extract".equals(mHonor)) {
                titleTxt = String.format(getResources().getString(R.string.post_extract_txt), ConvertTool.convertLargeNumber(mExtractCount));
            } else {
                if (!TextTool.isEmpty(mPageTitle)) {
                    titleTxt = mPageTitle;
                } else {
                    titleTxt = getString(R.string.post_area);
                }

                // The count is appended only when this call's postCount is positive. The initial
                // updateTitle(0, 0) therefore shows just the page title, or the default area
                // string if no title was passed.
                if (postCount > 0) {
                    titleTxt = String.format(getResources().getString(R.string.detailspage_title_post), titleTxt, ConvertTool.convertLargeNumber(mPostCount));
                }
            }
            mTitleBar.setTitle(titleTxt);
        }
    }

    private final ComiTitleBar.IComiTitleBarListener mTitleBarLis = new ComiTitleBar.IComiTitleBarListener() {
        @Override
        public void onTitleBarBackClick() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        ButterKnife.bind(this);

        Intent intent = getIntent();

        // The extras are read first because they all go into PostFragment.newInstance below.
        mComicID = BaseIntent.getComicID(intent);
        mLeagueID = BaseIntent.getLeagueID(intent);
        mPageTitle = BaseIntent.getPageTitle(intent);
        mInclude = BaseIntent.getInclude(intent);
        mHonor = ComiIntent.getHonor(intent);
        long userID = BaseIntent.getUserID(intent);
        mAnimeID = BaseIntent.getAnimeID(intent);

        // Entry stats are reported only for "offical" and "finepic_area". Other include values
        // report nothing.
        if (!TextUtils.isEmpty(mInclude)) {
            if (mInclude.equals("offical")) {
                ComiStat.reportPostOfficalEnter("社区帖子列表");
            } else if (mInclude.equals("finepic_area")) {
                ComiStat.reportPostFinepicEnter("社区帖子列表");
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A new fragment replaces whatever the post_list_content container holds.
        mFragment = PostFragment.newInstance(mComicID, userID, mLeagueID, mAnimeID, mInclude, 0, 0, null, true, 0, false, mHonor);
        mFragment.setPostFragmentListener(mFragmentLis);
        fragmentTransaction.replace(R.id.post_list_content, mFragment);
        fragmentTransaction.commit();

        mTitleBar.setTitleBarListener(mTitleBarLis);

        // area the send button posts into; any other include counts as a comic area
        String area = null;
        // An empty include leaves area null, which hides the send button below.
        if (!TextTool.isEmpty(mInclude)) {
            switch (mInclude) {
                case "bet":
                    area = "bet";
                    break;
                case "irrigation":
                    area = "irrigation";
                    break;
                case "league":
                    area = "league";
                    break;
                case "anime":
                    area = "anime";
                    break;
                default:
                    area = "comic";
                    break;
            }
        }

        // The send button appears only with no honor, an include other than the two special lists,
        // and a non-empty area. For example, include "bet" with no honor shows it for "bet", while
        // include "finepic_area" or honor "extract" hides it.
        if (TextTool.isEmpty(mHonor)
                && !TextTool.isSame(mInclude, "finepic_area")
                && !TextTool.isSame(mInclude, "offical")
                && !TextTool.isEmpty(area)) {
            mFragment.showSendBtn(area, mComicID, mLeagueID, mAnimeID);
        } else {
            mFragment.hideSendBtn();
        }
        // Sets the initial title before any count arrives from the fragment.
        updateTitle(0, 0);
    }

    @Override
    protected void onDestroy() {
        // unInit runs before super.onDestroy, while the fragment reference is still set.
        if (null != mFragment) {
            mFragment.unInit();
        }
        super.onDestroy();
    }
}
