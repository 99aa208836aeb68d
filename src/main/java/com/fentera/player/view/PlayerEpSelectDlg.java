/*
 * Shows a full-screen translucent dialog that lists episodes in a five-column grid and reports the
 * tapped episode to a listener. The dialog holds the list and the current index, and the inner
 * adapter and view holders read them at bind time. Because of that, setEpList works whether it is
 * called before or after the view exists. Tapping the background or an episode dismisses the
 * dialog.
 */
package com.fentera.player.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentera.comi.data.model.AnimeEpisode;
import com.fentera.player.R;

import java.util.List;

/**
 * Description: Ep选择对话框
 */
public class PlayerEpSelectDlg extends DialogFragment implements View.OnClickListener {

    private List<AnimeEpisode> mEpList;
    private PlayerEpSelectAdapter mAdapter;
    /**
     * Compared with each episode's own index field, not its position in the list, to decide which
     * cell is shown as selected.
     */
    private int mCurrentIndex;
    private PlayerEpSelectDlgListener mListener;

    public interface PlayerEpSelectDlgListener {
        void onEpSelect(AnimeEpisode ep);
    }

    public void setEpList(List<AnimeEpisode> epList, int currentEpIndex) {
        mEpList = epList;
        mCurrentIndex = currentEpIndex;
        // Before onCreateView the adapter is null, so the new list is picked up when the grid
        // first binds.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setListener(PlayerEpSelectDlgListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.player_dlg_ep_select, container);
        mAdapter = new PlayerEpSelectAdapter();
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.player_ep_select_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.setAdapter(mAdapter);
        // The root layout serves as the outside-tap area; clicking it closes the dialog through
        // onClick.
        root.findViewById(R.id.player_ep_select_layout_root).setOnClickListener(this);

        return root;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.player_ep_select_layout_root) {
            if (getDialog() != null) getDialog().dismiss();
        }
    }

    public class PlayerEpSelectAdapter extends RecyclerView.Adapter<PlayerEpSelectViewHolder> {

        @Override
        public PlayerEpSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_ep_select_item_view, parent, false);
            return new PlayerEpSelectViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PlayerEpSelectViewHolder holder, int position) {
            // Positions outside the list are left unbound, so the holder keeps whatever it showed
            // before.
            if (mEpList != null && position >= 0 && position < mEpList.size()) {
                holder.setEp(mEpList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty grid.
            if (mEpList == null) return 0;
            return mEpList.size();
        }
    }

    public class PlayerEpSelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTvTitle;
        private AnimeEpisode mEp;

        public PlayerEpSelectViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.player_ep_select_tv_title);
            mTvTitle.setOnClickListener(this);
        }

        public void setEp(AnimeEpisode ep) {
            // The cell text is the episode's ep_id. Selected state is set in both branches because
            // recycled holders would otherwise keep the state of an earlier cell.
            mTvTitle.setText(String.valueOf(ep.ep_id));
            mEp = ep;
            if (ep.index == mCurrentIndex) {
                mTvTitle.setSelected(true);
            } else {
                mTvTitle.setSelected(false);
            }
        }

        @Override
        public void onClick(View v) {
            // The dialog closes before the listener runs, and only clicks on the title reach the
            // listener, which receives the episode last bound to this holder.
            if (getDialog() != null) getDialog().dismiss();
            if (v.getId() == R.id.player_ep_select_tv_title && mListener != null) {
                mListener.onEpSelect(mEp);
            }
        }
    }
}
