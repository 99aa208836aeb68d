/*
 * Shows the current user's level screen as a pull-to-refresh list: a header with avatar, level and
 * experience progress, a short window of level privileges, a "more" placeholder row, and a footer
 * with rank and progress towards the next privilege. The inner adapter rebuilds its privilege
 * window from the level config and the cached account each time update() runs. Pulling to refresh
 * starts an account query and a level-config query. When the AccountEvent or the config listener
 * fires, the loading state ends and the adapter is rebuilt. The title-bar info button and the
 * footer link both open the same privilege web page.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.data.model.PrivilegeInfo;
import com.fentera.comi.task.business.LevelConfigTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.PullRefreshRecyclerView;
import com.fentera.comi.widget.UserAvatarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LevelDetailActivity extends BaseActivity {

	@BindView(R.id.level_detail_title)
	ComiTitleBar mComiTitleBar;

	@BindView(R.id.level_detail_recyclerview)
	PullRefreshRecyclerView mRecyclerView;

	/**
	 * Created in onCreate before the refresh listener and event handlers use it, which is why they
	 * null-check it.
	 */
	private LevelDetailAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_detail);
		ButterKnife.bind(this);

		mComiTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
			@Override
			public void onTitleBarBackClick() {
				finish();
			}

			@Override
			public void onTitleBarInfoClick() {
				openPrivilegeDetailPage();
			}
		});
		mComiTitleBar.setInfoVisible(true);

		mAdapter = new LevelDetailAdapter();
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(mAdapter);
		// Fills the list at once from whatever the level config and account cache already hold,
		// before any refresh has run.
		mAdapter.update();

		mRecyclerView.setListener(new PullRefreshRecyclerView.PullRefreshRecyclerViewListener() {
			@Override
			public void onPullRefreshFinish() {
				// Both queries finish asynchronously: the account result comes back through
				// handleEvent and the config result through mLevelConfigListenerImpl, and each one
				// ends the refresh and rebuilds the list.
				ComiUser.queryAccountInfo();
				LevelConfigTask.queryLevelConfig(mLevelConfigListenerImpl);
			}

			@Override
			public boolean isActivityFinishing() {
				return isFinishing();
			}
		});
	}

	/**
	 * Runs on the main thread for any AccountEvent delivered to this activity, so views can be
	 * touched directly; the adapter is rebuilt from the cache rather than from the event's
	 * contents.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleEvent(AccountEvent event) {
		if (mAdapter == null || event == null) {
			return;
		}
		mRecyclerView.finishLoadData();
		mAdapter.update();
	}

	/**
	 * Builds the privilege page URL with platform, channel, version code and device id, and adds
	 * the user id, name, token and account type only when an account is cached; the page opens in
	 * the in-app browser with the app name as its title.
	 */
	private void openPrivilegeDetailPage() {
		ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
		String url = "https://m.reader-app.example/app-page/privilege.html";
		url = TextTool.appendUrlPararm(url, "os_type", "adr");
		url = TextTool.appendUrlPararm(url, "channel", AppInfo.getChannelID());
		url = TextTool.appendUrlPararm(url, "version_code", String.valueOf(AppInfo.getVersionCode()));
		url = TextTool.appendUrlPararm(url, "deviceid", AppInfo.getDeviceID());
		if (null != accountInfo) {
			url = TextTool.appendUrlPararm(url, "ccid", accountInfo.mUserID);
			url = TextTool.appendUrlPararm(url, "username", accountInfo.mUserName);
			url = TextTool.appendUrlPararm(url, "cctoken", accountInfo.mCCToken);
			url = TextTool.appendUrlPararm(url, "usertype", accountInfo.mAccountType);
		}

		startActivity(new WebIntent.Builder(this, ComiWebBrowserActivity.class)
				.putBrowserParams(url, getText(R.string.app_name))
				.build()
		);
	}

	/**
	 * Initialised with the activity instance, so it already exists when the refresh listener in
	 * onCreate passes it to queryLevelConfig.
	 */
	private LevelConfigTask.LevelConfigTaskListener mLevelConfigListenerImpl = new LevelConfigTask.LevelConfigTaskListener() {
		@Override
		public void onUpdateFinish() {
			if (mAdapter != null) {
				mRecyclerView.finishLoadData();
				mAdapter.update();
			}
		}
	};

	/**
	 * Rows are laid out as position 0 for the header, positions 1 to n for the n privileges in
	 * mPrivilegeList, position n+1 for a privilege row with no data that shows the "more"
	 * placeholder, and position n+2 for the footer.
	 */
	private class LevelDetailAdapter extends RecyclerView.Adapter {

		/**
		 * Holds at most three entries after update(), sorted by ascending level; after a windowed
		 * update it is a subList view of the previous list.
		 */
		private List<PrivilegeInfo> mPrivilegeList = new ArrayList<>();
		private static final int ITEM_TYPE_TOP = 0x00;
		private static final int ITEM_TYPE_PRIVILEGE = 0x01;
		private static final int ITEM_TYPE_BOTTOM = 0x02;

		/**
		 * Sorts the config privileges by level, then keeps a three-entry window chosen from the
		 * user's level. Example with levels 1 to 10: with no level info it keeps 1, 2 and 3; at
		 * level 3 the first higher entry is index 3 with 7 entries remaining, so it shows 4, 5 and
		 * 6; at level 8 no higher entry has more than 3 entries from it onward, so it keeps the
		 * last three, 8, 9 and 10.
		 */
		public void update() {
			List<PrivilegeInfo> list = LevelConfigTask.getPrivilegeList();
			mPrivilegeList.clear();
			if (list != null) {
				mPrivilegeList.addAll(list);
				// Compares by level difference, so a lower level sorts first.
				Collections.sort(mPrivilegeList, new Comparator<PrivilegeInfo>() {
					@Override
					public int compare(PrivilegeInfo info1, PrivilegeInfo info2) {
						return info1.level - info2.level;
					}
				});
			}

			ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
			int index = -1;
			int currentLevel = -1;
			if (accountInfo == null || accountInfo.mLevelInfo == null) {
				// not found
			} else {
				currentLevel = accountInfo.mLevelInfo.level;
				for (int i = 0; i < mPrivilegeList.size(); i++) {
					// An entry above the current level is chosen only when more than three entries
					// remain from it; otherwise the loop keeps going, and later entries leave even
					// fewer, so index ends at -1.
					if (mPrivilegeList.get(i).level > currentLevel) {
						// 当前等级，获取往下显示，如果不足4个数据，展示最后3个数据
						if (mPrivilegeList.size() - i > 3) {
							index = i;
							break;
						}
					}
				}
			}

			if (index == -1 && currentLevel == -1) {
				// 无当前等级，前3个待解锁的数据
				while (mPrivilegeList.size() > 3) {
					mPrivilegeList.remove(mPrivilegeList.size() - 1);
				}
			} else if (index == -1) {
				// 展示最后3个数据
				while (mPrivilegeList.size() > 3) {
					mPrivilegeList.remove(0);
				}
			} else {
				// Because the chosen index always leaves more than three entries, last never
				// passes the size here.
				int last = index + 3;
				if (last > mPrivilegeList.size()) {
					last = mPrivilegeList.size();
				}
				mPrivilegeList = mPrivilegeList.subList(index, last);
			}
			// Refreshes every row, including the header and footer, since they read the account
			// cache directly.
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// getItemViewType only returns the three known types, so the null default is never
			// reached.
			RecyclerView.ViewHolder holder = null;
			switch (viewType) {
				case ITEM_TYPE_TOP:
					holder = new LevelDetailTopHolder(LayoutInflater.from(parent.getContext())
							.inflate(R.layout.level_detail_top, parent, false));
					break;
				case ITEM_TYPE_PRIVILEGE:
					holder = new LevelDetailPrivilegeItemHolder(LayoutInflater.from(parent.getContext())
							.inflate(R.layout.level_detail_privilege_item, parent, false));
					break;
				case ITEM_TYPE_BOTTOM:
					holder = new LevelDetailBottomHolder(LayoutInflater.from(parent.getContext())
							.inflate(R.layout.level_detail_bottom, parent, false));
					break;
				default:
					break;
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof LevelDetailTopHolder) {
				((LevelDetailTopHolder) holder).updateView();
			} else if (holder instanceof LevelDetailPrivilegeItemHolder) {
				// Position 0 is the header, so privilege rows are offset by one; the extra row at
				// position n+1 falls past the list and gets null, which shows the placeholder.
				if (mPrivilegeList == null || position - 1 >= mPrivilegeList.size()) {
					((LevelDetailPrivilegeItemHolder) holder).updatePrivilegeItem(null);
				} else {
					((LevelDetailPrivilegeItemHolder) holder).updatePrivilegeItem(mPrivilegeList.get(position - 1));
				}
			} else if (holder instanceof LevelDetailBottomHolder) {
				((LevelDetailBottomHolder) holder).updateView();
			}
		}

		@Override
		public int getItemViewType(int position) {
			int type;
			if (position == 0) {
				type = ITEM_TYPE_TOP;
			} else if (position == getItemCount() - 1) {
				type = ITEM_TYPE_BOTTOM;
			} else {
				type = ITEM_TYPE_PRIVILEGE;
			}

			return type;
		}

		@Override
		public int getItemCount() {
			// Adds three fixed rows: header, placeholder privilege row and footer.
			return mPrivilegeList.size() + 3;
		}
	}

	private static class LevelDetailTopHolder extends RecyclerView.ViewHolder {
		private UserAvatarView mAvatarView;
		private TextView mTvNickName;
		private TextView mTvLevel;
		private TextView mTvNextLeve;
		private TextView mTvLevelProgress;
		private ProgressBar mLevelProgressBar;
		public LevelDetailTopHolder(View itemView) {
			super(itemView);
			mAvatarView = (UserAvatarView) itemView.findViewById(R.id.level_detail_top_avatar);
			mLevelProgressBar = (ProgressBar) itemView.findViewById(R.id.level_detail_top_progressbar);
			mTvNickName = (TextView) itemView.findViewById(R.id.level_detail_top_tv_nickname);
			mTvLevel = (TextView) itemView.findViewById(R.id.level_detail_top_tv_level);
			mTvNextLeve = (TextView) itemView.findViewById(R.id.level_detail_top_tv_next_level);
			mTvLevelProgress = (TextView) itemView.findViewById(R.id.level_detail_top_tv_experience_progress);
		}

		/**
		 * Shows nothing when no account is cached; shows the name and avatar without level or
		 * progress when level info is missing, and the avatar then gets level 0.
		 */
		public void updateView() {
			ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
			if (accountInfo == null)
				return;

			mTvNickName.setText(accountInfo.mUserName);

			mAvatarView.loadAvatarByKey(accountInfo.mAvatar, accountInfo.mUserIcon,
					accountInfo.mLevelInfo == null ? 0 : accountInfo.mLevelInfo.level);

			if (accountInfo.mLevelInfo == null)
				return;

			mTvLevel.setText(mTvLevel.getResources().getString(R.string.mine_level, accountInfo.mLevelInfo.level));
			mTvNextLeve.setText(mTvNextLeve.getResources().getString(R.string.mine_level, accountInfo.mLevelInfo.level + 1));

			// Progress is measured within the current level. Example: current level starts at 100,
			// next at 300, experience 150, so the bar max is 200, the progress is 50 and the text
			// shows 50 and 200; the values are cast to int for the bar.
			mLevelProgressBar.setMax((int)(accountInfo.mLevelInfo.next_level_experience - accountInfo.mLevelInfo.current_level_experience));
			mLevelProgressBar.setProgress((int)(accountInfo.mLevelInfo.experience - accountInfo.mLevelInfo.current_level_experience));
			mTvLevelProgress.setText(mTvLevelProgress.getResources().getString(R.string.fraction_num,
					accountInfo.mLevelInfo.experience - accountInfo.mLevelInfo.current_level_experience,
					accountInfo.mLevelInfo.next_level_experience - accountInfo.mLevelInfo.current_level_experience));
		}
	}

	private static class LevelDetailPrivilegeItemHolder extends RecyclerView.ViewHolder {
		private TextView mTvLevel;
		private TextView mTvTitle;
		public LevelDetailPrivilegeItemHolder(View itemView) {
			super(itemView);
			mTvLevel = (TextView) itemView.findViewById(R.id.level_detail_privilege_item_level);
			mTvTitle = (TextView) itemView.findViewById(R.id.level_detail_privilege_item_title);
		}

		/**
		 * Null means the placeholder row, which shows a fixed level label and the "more
		 * privileges" text.
		 */
		public void updatePrivilegeItem(PrivilegeInfo privilegeInfo) {
			if (privilegeInfo != null) {
				mTvLevel.setText(mTvLevel.getResources().getString(R.string.mine_level, privilegeInfo.level));
				mTvTitle.setText(privilegeInfo.title);
			} else {
				mTvLevel.setText("LV.N");
				mTvTitle.setText(R.string.level_detail_privilege_more);
			}
		}
	}

	/**
	 * Kept as a non-static inner class so its click listener can call the activity's
	 * openPrivilegeDetailPage.
	 */
	private class LevelDetailBottomHolder extends RecyclerView.ViewHolder {

		private TextView mTvRankTitle;
		private TextView mTvRankValue;
		private RatingBar mRankBar;
		private ProgressBar mProgressBar;
		private TextView mTvPrivilegeProgress;
		private TextView mTvNextPrivilegeTitle;

		public LevelDetailBottomHolder(View itemView) {
			super(itemView);
			mTvRankTitle = (TextView) itemView.findViewById(R.id.level_detail_tv_rank_title);
			mTvRankValue = (TextView) itemView.findViewById(R.id.level_detail_tv_rank_val);
			mTvPrivilegeProgress = (TextView) itemView.findViewById(R.id.level_detail_tv_privilege_progress);
			mRankBar = (RatingBar) itemView.findViewById(R.id.level_detail_rank_bar);
			mProgressBar = (ProgressBar) itemView.findViewById(R.id.level_detail_bottom_progressbar);
			mTvNextPrivilegeTitle = (TextView) itemView.findViewById(R.id.level_detail_bottom_next_title);

			itemView.findViewById(R.id.level_detail_bottom_tv_privilege_detail)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							openPrivilegeDetailPage();
						}
					});
		}

		public void updateView() {
			ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
			if (accountInfo == null || accountInfo.mLevelInfo == null)
				return;

			mTvRankTitle.setText(mTvRankTitle.getResources().getString(R.string.level_detail_rank, accountInfo.mLevelInfo.level));
			mTvRankValue.setText(accountInfo.mLevelInfo.rank_title);

			mRankBar.setMax(100);
			// The rank bar treats rank_percentage as a value out of 100.
			mRankBar.setProgress(accountInfo.mLevelInfo.rank_percentage);

			// No next privilege title and a zero next-privilege experience mean every privilege is
			// unlocked, so the bar and the next title are hidden.
			if (TextTool.isEmpty(accountInfo.mLevelInfo.next_privilege_title) && accountInfo.mLevelInfo.next_privilege_experience == 0) {
				mProgressBar.setVisibility(View.GONE);
				mTvNextPrivilegeTitle.setVisibility(View.GONE);
				mTvPrivilegeProgress.setText(R.string.level_detail_privilege_all_get);
			} else {
				mTvNextPrivilegeTitle.setText(mTvNextPrivilegeTitle.getResources().getString(R.string.level_detail_next_privilege, accountInfo.mLevelInfo.next_privilege_title));

				mProgressBar.setMax((int)accountInfo.mLevelInfo.next_privilege_experience);
				// Unlike the header, this bar uses total experience against
				// next_privilege_experience, not experience gained within the level.
				mProgressBar.setProgress((int)accountInfo.mLevelInfo.experience);
				mTvPrivilegeProgress.setText(mTvPrivilegeProgress.getResources().getString(R.string.fraction_num, accountInfo.mLevelInfo.experience, accountInfo.mLevelInfo.next_privilege_experience));

				// Visibility is restored explicitly because a holder hidden by the branch above
				// may be rebound here.
				mProgressBar.setVisibility(View.VISIBLE);
				mTvNextPrivilegeTitle.setVisibility(View.VISIBLE);
			}
		}
	}
}
