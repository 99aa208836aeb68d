/*
 * Lets the user pick an avatar from a four-column grid and returns the choice to the caller.
 * onCreate copies the avatar keys into mAvatarKeys, and the adapter reads that array for its item
 * count and for binding. Each cell holder remembers its bound key. Clicking the avatar calls
 * handleChoice, which sets result code 1 with that key and finishes. The title bar's back button
 * finishes without setting a result.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.ui.ComiUiData;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.UserAvatarView;

public class AvatarChoiceActivity extends BaseActivity{
    @BindView(R.id.avatar_choice_titlebar)
    ComiTitleBar mTitleBar;

    @BindView(R.id.avatar_choice_recyclerview)
    RecyclerView mRecyclerView;

    private String[] mAvatarKeys;
    private AvatarChoiceRecyclerAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_choice);
        ButterKnife.bind(this);
        // toArray copies the keys into a new array, so later changes to the list from ComiUiData
        // do not reach the grid.
        mAvatarKeys = ComiUiData.getAvatarKeys().toArray(new String[ComiUiData.getAvatarKeys().size()]);
        mAdapter = new AvatarChoiceRecyclerAdapter();
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,4, GridLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() {
                finish();
            }
        });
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

    private void handleChoice(String avatarKey) {
        // Callers must check for result code 1; the chosen key travels in the intent built by
        // putAvatar.
        setResult(1, new ComiIntent.Builder().putAvatar(avatarKey).build());
        finish();
    }

    private class AvatarChoiceRecyclerAdapter extends RecyclerView.Adapter<AvatarItemView> {

        @Override
        public AvatarItemView onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder is sized once when it is created, not on every bind, because the cell
            // size depends only on the screen width.
            AvatarItemView item = new AvatarItemView(View.inflate(parent.getContext(), R.layout.avatar_item_view, null));
            item.updateViewSize();
            return item;
        }

        @Override
        public void onBindViewHolder(AvatarItemView viewCard, int position) {
            // A position outside the key array is skipped, and the holder keeps whatever key it
            // had before.
            if (position >= 0 && position < mAvatarKeys.length) {
                viewCard.updateAvatar(mAvatarKeys[position]);
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero items until onCreate has filled mAvatarKeys.
            return mAvatarKeys != null ? mAvatarKeys.length : 0;
        }
    }

    private class AvatarItemView extends RecyclerView.ViewHolder implements View.OnClickListener{
        private UserAvatarView          mAvatar;
        private RelativeLayout          mLayout;

        /**
         * Holds the key from the last bind. A click before any bind passes null to handleChoice.
         */
        private String                  mAvatarChoice;

        public AvatarItemView(View v) {
            super(v);
            mAvatar = (UserAvatarView)v.findViewById(R.id.avatar_item_icon);
            mLayout = (RelativeLayout) v.findViewById(R.id.avatar_item_layout);
            mAvatar.setOnClickListener(this);
        }

        public void updateAvatar(String avatarChoice) {
            mAvatarChoice = avatarChoice;
            mAvatar.loadAvatarByKey(mAvatarChoice,null);
        }

        public void updateViewSize() {
            int screenWidth = DeviceInfo.getScreenWidth();
            // Example: a 1080 px screen with a 16 px gap gives (1080 − 32) / 4 = 262 px square
            // cells. If the screen width is not positive, the layout keeps its own size.
            if (screenWidth > 0){
                int gap = getResources().getDimensionPixelSize(R.dimen.common_gap);
                int itemWidth = (screenWidth - 2 * gap) / 4 ;
                ViewGroup.LayoutParams lp = mLayout.getLayoutParams();
                lp.width = itemWidth;
                lp.height = itemWidth;
                mLayout.setLayoutParams(lp);
            }
        }

        @Override
        public void onClick(View v) {
            handleChoice(mAvatarChoice);
        }
    }
}
