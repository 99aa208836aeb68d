/*
 * Shows a scrolling list of countries grouped under sort-letter headings and returns the tapped
 * country's ISO code to the caller. RegionAdapter flattens UserConfig's country list into one
 * list, inserting a heading entry (a CountryInfo with null name, ISO and code) whenever the sort
 * letter changes. getItemViewType tells headings from countries by whether the name is empty.
 * Tapping a country sets RESULT_OK with an intent carrying its ISO and finishes; the title bar's
 * back button finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.fentera.comi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserConfig;
import com.fentera.comi.user.model.CountryInfo;
import com.fentera.comi.widget.ComiTitleBar;

import java.util.ArrayList;
import java.util.List;

public class RegisterRegionActivity extends BaseActivity {
    /**
     * Filled in by ButterKnife.bind in onCreate; null before that call.
     */
    @BindView(R.id.region_titlebar)         ComiTitleBar        mComiTitleBar;
    @BindView(R.id.region_recyclerview)     RecyclerView        mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regions);
        // Must follow setContentView, because binding looks up the ids in the view hierarchy that
        // call installs.
        ButterKnife.bind(this);

        mComiTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() {
                RegisterRegionActivity.this.finish();
            }
        });

        // region list
        RegionAdapter regionAdapter = new RegionAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mRecyclerView.setAdapter(regionAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps headings and countries in one list, so positions map directly to list indices with no
     * offset arithmetic.
     */
    private class RegionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Headings use 0 and country rows use 1; these values are what getItemViewType returns and
         * onCreateViewHolder switches on.
         */
        private static final int VIEW_TYPE_NAME     = 1;
        private static final int VIEW_TYPE_INDEX    = 0;

        private final List<CountryInfo> mCountrys   = new ArrayList<>();

        /**
         * Assumes the country list is ordered by sort letter. For letters A, A, B it builds [A
         * heading, A1, A2, B heading, B1]; a letter that reappears later would get a second
         * heading. The initial lastLetter value is a sentinel, so the first country gets a
         * heading.
         */
        public RegionAdapter() {
            String lastLetter = "UNKNOW";

            List<CountryInfo> tmpCountrys = UserConfig.getAllCountryInfo();
            for (CountryInfo info : tmpCountrys) {
                if (!lastLetter.equals(info.mSortLetter)) {
                    mCountrys.add(new CountryInfo(null, null, null, info.mSortLetter));
                    lastLetter = info.mSortLetter;
                }

                mCountrys.add(info);
            }
        }

        /**
         * Returns null for any other viewType, but getItemViewType only yields the two handled
         * values.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case VIEW_TYPE_INDEX:
                    View indexView = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_index_view, parent, false);
                    viewHolder = new RegionIndexView(indexView);
                    break;

                case VIEW_TYPE_NAME:
                    View nameView = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_name_view, parent, false);
                    viewHolder = new RegionNameView(nameView);
                    break;
            }

            return viewHolder;
        }

        /**
         * The instanceof checks keep a mismatched holder from being cast; such a holder is left
         * unbound.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_INDEX:
                    if (holder instanceof RegionIndexView) {
                        ((RegionIndexView)holder).setData(mCountrys.get(position));
                    }
                    break;

                case VIEW_TYPE_NAME:
                    if (holder instanceof RegionNameView) {
                        ((RegionNameView)holder).setData(mCountrys.get(position));
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mCountrys.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (TextTool.isEmpty(mCountrys.get(position).mCountryName)) {
                return VIEW_TYPE_INDEX;
            }
            return VIEW_TYPE_NAME;
        }
    }

    private class RegionIndexView extends RecyclerView.ViewHolder {
        private TextView            mTxtIndex;

        public RegionIndexView(View itemView) {
            super(itemView);
            mTxtIndex   = (TextView) itemView.findViewById(R.id.region_index_txt);
        }

        public void setData(CountryInfo info) {
            if (null != info) {
                mTxtIndex.setText(info.mSortLetter);
            }
        }
    }

    private class RegionNameView extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout        mRootLayout;
        private TextView            mTxtName;
        /**
         * Null until setData is first called. Holders are recycled, so each bind overwrites this
         * with the ISO of the entry now shown.
         */
        private String              mISO        = null;

        public RegionNameView(View itemView) {
            super(itemView);

            mTxtName        = (TextView) itemView.findViewById(R.id.region_name_txt);
            mRootLayout     = (LinearLayout) itemView.findViewById(R.id.region_name_root);

            mRootLayout.setOnClickListener(this);
        }

        public void setData(CountryInfo info) {
            if (null != info) {
                mTxtName.setText(info.mCountryName);
                mISO    = info.mCountryISO;
            }
        }

        /**
         * Returns the ISO of the entry most recently bound to this row, that is, the one on screen
         * when it is tapped.
         */
        @Override
        public void onClick(View v) {
            Intent countryIntent = new ComiIntent.Builder().putCountryISO(mISO).build();
            RegisterRegionActivity.this.setResult(Activity.RESULT_OK, countryIntent);
            RegisterRegionActivity.this.finish();
        }
    }
}
