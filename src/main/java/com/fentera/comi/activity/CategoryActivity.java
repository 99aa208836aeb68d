/*
 * Hosts a CategoryFragment under a title bar whose back button closes the screen. The content type
 * and stat info come from the launching intent. The fragment goes into the category_content
 * container with content_for and 0, and the category-enter statistic is reported on the first
 * resume only.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.fragment.CategoryFragment;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.widget.ComiTitleBar;

public class CategoryActivity extends BaseActivity {

    @BindView(R.id.category_titlebar)
    ComiTitleBar mComiTitleBar;

    private boolean mStatReported = false;
    private StatInfo mStatInfo    = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);
        ButterKnife.bind(this);

        mStatInfo   = BaseIntent.getStatInfo(getIntent());
        final int content_for = BaseIntent.getContentFor(getIntent());

        mComiTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() {
                finish();
            }
        });

        FragmentTransaction ft  = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.category_content, CategoryFragment.newInstance(content_for, 0));
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on each return, so mStatReported limits the report to once per instance; a
        // missing StatInfo reports a null source name.
        if (!mStatReported) {
            mStatReported = true;
            ComiStat.reportCategoryEnter((mStatInfo != null) ? mStatInfo.stat_from_name : null);
        }
    }
}
