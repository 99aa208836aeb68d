/*
 * Shows actors in a two-column grid and tells a linkage listener whether the list is at its
 * bottom, so an outer scrolling container can work with it. updateActors refills the backing list
 * and refreshes the adapter, which reads items through getActorInfo. A scroll listener recomputes
 * the top and bottom flags on every scroll event, and isPositionTop and isPostionBottom report
 * them. Both flags start true before any scroll. Tapping a row opens that actor's user home page.
 */
package com.fentera.comi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.UserHomePageActivity;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.ActorInfo;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IInnerListInterface;
import com.fentera.comi.widget.ComiImageView;

import java.util.ArrayList;
import java.util.List;

public class ActorListFragment extends ComiFragmentBase implements IInnerListInterface {

    /**
     * This is the only view type the adapter reports; onCreateViewHolder returns null for any
     * other type.
     */
    private static final int ITEM_ACTOR = 1;

    /**
     * This is the adapter's backing list. updateActors clears and refills it in place, so the
     * final adapter always reads this same instance.
     */
    private final List<ActorInfo> mActors = new ArrayList<>();

    /**
     * Both flags start true, so an unscrolled list counts as being at its top and its bottom;
     * onScrolled resets and recomputes them.
     */
    private boolean mPositionTop = true;
    private boolean mPositionBottom = true;
    /**
     * Assigned in createView and null before that; onScrolled skips its position checks while it
     * is null.
     */
    private RecyclerView.LayoutManager mLayoutManager = null;

    /**
     * Bound by ButterKnife in createView and set back to null by the generated binding's unbind.
     */
    @BindView(R.id.detailspage_actor_list) RecyclerView mRecyclerView;

    private final ActorListAdapter mAdapter = new ActorListAdapter();

    /**
     * Optional; while it is null, onScrolled still updates the flags but notifies no one.
     */
    private AbstractLinkageScrollListener mLinkageScrollLis = null;

    public ActorListFragment() {

    }

    public static ActorListFragment newInstance() {

        ActorListFragment fragment = new ActorListFragment();

        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_actor_list, container,false);
        ButterKnife.bind(this, root);

        // Two spans, vertical and not reversed, built from the container's context, so a null
        // container would throw here.
        mLayoutManager = new GridLayoutManager(container.getContext(), 2, GridLayoutManager.VERTICAL, false);
        // 处理底部间距
        mRecyclerView.setPadding(0, mRecyclerView.getPaddingTop(), 0, getResources().getDimensionPixelSize(R.dimen.comic_episode_bottom_padding));
        mRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // Removing before adding keeps mOnScrollLis attached to this RecyclerView at most once.
        mRecyclerView.removeOnScrollListener(mOnScrollLis);
        mRecyclerView.addOnScrollListener(mOnScrollLis);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        return root;
    }

    @Override
    protected void onNeedShow(int ifAnim) {
        super.onNeedShow(ifAnim);

        // Rows are rebound only when this fragment is the selected one.
        if (isCurrentSelectedFragment) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 列表未盛起时有悬浮封面和tab,认为列表在顶部
     *
     * @return
     */
    @Override
    public boolean isPositionTop() {

        // An empty list counts as at top whatever the flag holds, for example after
        // updateActors(null) when the flag was left false.
        return mPositionTop || mAdapter.getItemCount() == 0;
    }

    @Override
    public boolean isPostionBottom() {

        // Returns the value last computed by onScrolled, or true before any scroll.
        return mPositionBottom;
    }

    @Override
    public void scrollToTop() {

        // The view is null before createView binds it and after unbinding, so scrolling is skipped
        // then.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    public void setLinkageScrollListener(AbstractLinkageScrollListener linkageScrollLis) {
        mLinkageScrollLis = linkageScrollLis;
    }

    private final RecyclerView.OnScrollListener mOnScrollLis = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Both flags are cleared first, so each ends up true only when the checks below prove
            // it.
            mPositionTop = false;
            mPositionBottom = false;

            int topItem = 0;
            int bottomItem = 0;

            if (mLayoutManager != null && mRecyclerView != null) {
                // GridLayoutManager extends LinearLayoutManager, so the first branch handles the
                // manager built in createView and the second handles any other linear manager.
                if (mLayoutManager instanceof GridLayoutManager) {
                    topItem = ((GridLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                    bottomItem = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                } else if (mLayoutManager instanceof LinearLayoutManager) {
                    topItem = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                    bottomItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                }

                // Top means item 0 is visible, its top edge is at or below its top margin plus the
                // list's top padding, and the list sits at top 0 in its parent. With a margin of 8
                // and padding of 0, an itemTop of 8 passes but 3 fails, because the item has
                // scrolled partly out.
                if (topItem == 0 && mRecyclerView != null) {
                    View topView = mLayoutManager.findViewByPosition(topItem);
                    if (topView != null) {
                        int itemTop = topView.getTop();
                        int listTop = mRecyclerView.getTop();
                        RecyclerView.LayoutParams itemPrams = (RecyclerView.LayoutParams) topView.getLayoutParams();
                        if (itemPrams != null && itemTop >= itemPrams.topMargin + mRecyclerView.getPaddingTop()
                                && listTop == 0) {
                            mPositionTop = true;
                        }
                    }
                }

                // Bottom means the last adapter item is visible and its bottom edge is not past
                // the list's getBottom(). With no items both sides are -1, but findViewByPosition
                // then finds no view, so the flag stays false.
                if (bottomItem == mAdapter.getItemCount() - 1 && mRecyclerView != null) {
                    View bottomView = mLayoutManager.findViewByPosition(bottomItem);
                    if (bottomView != null) {
                        int itemBottom = bottomView.getBottom();
                        int listBottom = mRecyclerView.getBottom();
                        if (itemBottom <= listBottom) {
                            mPositionBottom = true;
                        }
                    }
                }
            }

            // The listener is called on every scroll event, not only when the state changes, so it
            // can receive repeated calls of the same kind.
            if (mLinkageScrollLis != null) {
                if (mPositionBottom) {
                    mLinkageScrollLis.onInnerListScrollToBottom(2);
                } else {
                    mLinkageScrollLis.onInnerListScrollLeaveBottom(2);
                }
            }
        }
    };

    public void updateActors(List<ActorInfo> actors) {

        // TODO: 如果没有演员信息是否直接隐藏tabItem
        mActors.clear(); // 必须释放
        if (actors != null && actors.size() > 0) {
            mActors.addAll(actors);
        }

        // A full refresh; every visible row is rebound.
        mAdapter.notifyDataSetChanged();
    }

    private ActorInfo getActorInfo(int position) {
        // Returns null for an out-of-range position; updateActorInfo then leaves that row's views
        // unchanged.
        if (position >= 0 && position < mActors.size()) {
            return  mActors.get(position);
        }
        return null;
    }

    private class ActorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == ITEM_ACTOR) {
                holder = new ActorItemHolder(LayoutInflater
                        .from(parent.getContext()).inflate(R.layout.list_item_actor, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type check keeps the cast safe if a holder of another class reaches this method.
            if (getItemViewType(position) == ITEM_ACTOR && holder instanceof ActorItemHolder) {
                ((ActorItemHolder) holder).updateActorInfo(getActorInfo(position));
            }
        }

        @Override
        public int getItemCount() {
            return mActors.size();
        }

        @Override
        public int getItemViewType(int position) {
            return ITEM_ACTOR;
        }
    }

    private class ActorItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ComiImageView mImgAvatar = null;
        private TextView mTxtNick = null;
        private TextView mTxtRole = null;
        private ActorInfo mActorInfo = null;

        public ActorItemHolder(View itemView) {
            super(itemView);

            mImgAvatar = (ComiImageView) ButterKnife.findById(itemView, R.id.actor_avatar);
            mTxtNick = (TextView) ButterKnife.findById(itemView, R.id.actor_nick);
            mTxtRole = (TextView) ButterKnife.findById(itemView, R.id.actor_role);

            itemView.setOnClickListener(this);
        }

        /**
         * With a null actor, the views keep their old content but mActorInfo becomes null.
         */
        public void updateActorInfo(ActorInfo actor) {
            this.mActorInfo = actor;

            if (mActorInfo != null) {
                mImgAvatar.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mActorInfo.actor_avatar, 4, true));
                mTxtNick.setText(mActorInfo.actor_nick);
                mTxtRole.setText(mActorInfo.actor_role);
            }
        }

        @Override
        public void onClick(View v) {
            // Opens UserHomePageActivity for this actor, passing an empty nick when none is set
            // and 2 as the third argument. mActorInfo is dereferenced directly, so it must be
            // non-null when the row is clicked.
            Intent intent = new ComiIntent.Builder(getComiActivity(), UserHomePageActivity.class)
                    .putUserPageParams(mActorInfo.actor_id
                            , mActorInfo.actor_nick != null ? mActorInfo.actor_nick : ""
                            , 2)
                    .putStatInfo("\u9ad8\u80fd", "\u9ad8\u80fd")
                    .build();
            getComiActivity().startActivity(intent);
        }
    }
}
