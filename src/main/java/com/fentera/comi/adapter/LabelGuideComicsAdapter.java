/*
 * Lists label-guide comics with a select toggle on each. Additions and removals are counted per
 * comic_id through mAddedCount, so a comic added by several calls stays listed until it has been
 * removed as many times. New comics are inserted at the top, and the view is scrolled to show the
 * change. getSelectedComcids returns selected ids that UserCache does not report as favored.
 */
package com.fentera.comi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.task.business.LabelGuideTask;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.widget.ComiImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LabelGuideComicsAdapter extends RecyclerView.Adapter<LabelGuideComicsAdapter.ComicItemViewHolder> {

    /**
     * Called after every toggle with the toggled comic's id.
     */
    public interface LabelGuideComicsAdapterListener {
        void onSelectedChange(long comicid);
    }

    private LabelGuideComicsAdapterListener mListener;
    private ArrayList<DisplayItemData> mComics = new ArrayList<>();

    public void setListener(LabelGuideComicsAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Modifies the caller's list: comics already shown are removed from it and only have their
     * count raised. The rest are inserted at position 0 from last to first, so they keep their
     * input order; [A, B] inserts B and then A, leaving A, B at the top. Scrolling to 0 first
     * keeps the new rows in view.
     */
    public void addComic(RecyclerView recyclerView, List<LabelGuideTask.ComicItem> comics) {
        if (comics != null && comics.size() > 0) {
            // 忽略相同的对象 重复添加问题
            Iterator<LabelGuideTask.ComicItem> itor = comics.iterator();
            while(itor.hasNext()) {
                LabelGuideTask.ComicItem newItem = itor.next();
                DisplayItemData item = getItemByComicid(newItem.comic_id);
                if (item != null) {
                    ++item.mAddedCount;
                    itor.remove();
                }
            }
            if (comics.size() == 0) {
                return;
            }
            recyclerView.scrollToPosition(0);
            for (int i = (comics.size() - 1); i >= 0; --i) {
                mComics.add(0, new DisplayItemData(comics.get(i)));
                notifyItemInserted(0);
            }
        }
    }

    /**
     * Also modifies the caller's list. For example, a comic added twice has count 2; the first
     * removal drops it to 1 and keeps the row, and the second drops it to 0 and removes the row.
     * Comics not shown are skipped because their lookup returns -1. The view scrolls only to the
     * first removed position.
     */
    public void removeComic(RecyclerView recyclerView, List<LabelGuideTask.ComicItem> comics) {
        if (comics != null && comics.size() > 0) {
            // 仍被多次添加的对象只减少计数, 不从列表移除
            Iterator<LabelGuideTask.ComicItem> itor = comics.iterator();
            while(itor.hasNext()) {
                LabelGuideTask.ComicItem newItem = itor.next();
                DisplayItemData item = getItemByComicid(newItem.comic_id);
                if (item != null) {
                    --item.mAddedCount;
                    if (item.mAddedCount >= 1) {
                        itor.remove();
                    }
                }
            }
            if (comics.size() == 0) {
                return;
            }
            int first = -1;
            for (LabelGuideTask.ComicItem comic: comics) {
                int pos = removeItemByComicid(comic.comic_id);
                if (pos != -1) {
                    if (first == -1) {
                        recyclerView.scrollToPosition(pos);
                        first = pos;
                    }
                    mComics.remove(pos);
                    notifyItemRemoved(pos);
                }
            }
        }
    }

    /**
     * Favored comics are left out even when their flag is set, since their row shows as disabled.
     */
    public List<Long> getSelectedComcids() {
        List<Long> comics = new ArrayList<>();
        for (DisplayItemData item : mComics) {
            if (item.mIsSelected && !UserCache.isFavorComic(item.mComicItem.comic_id)) {
                comics.add(item.mComicItem.comic_id);
            }
        }
        return comics;
    }

    public void clear() {
        mComics.clear();
        notifyDataSetChanged();
    }

    @Override
    public ComicItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ComicItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.label_guide_comic_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ComicItemViewHolder holder, int position) {
        // Skips positions beyond the list, and a null holder.
        if (holder != null && position < mComics.size()) {
            holder.setComicItem(mComics.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mComics.size();
    }

    /**
     * Linear scan; returns the first match by comic_id or null.
     */
    private DisplayItemData getItemByComicid(long comicid) {
        if (mComics == null) {
            return null;
        }
        for (DisplayItemData item : mComics) {
            if (item.mComicItem.comic_id == comicid) {
                return item;
            }
        }
        return null;
    }

    /**
     * Only finds the first index with this comic_id, or -1; the list itself is unchanged, and
     * removeComic removes at the returned index.
     */
    private int removeItemByComicid(long comicid) {
        if (mComics == null) {
            return -1;
        }
        for (int i = 0; i < mComics.size(); ++i) {
            if (mComics.get(i).mComicItem.comic_id == comicid) {
                return i;
            }
        }
        return -1;
    }

    public class ComicItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ComiImageView mPostView;
        private TextView mTvTitle;
        private ImageView mIvSelected;
        private DisplayItemData mItem;

        public ComicItemViewHolder(View itemView) {
            super(itemView);
            mPostView = (ComiImageView) itemView.findViewById(R.id.label_guide_comic_item_poster);
            mTvTitle = (TextView) itemView.findViewById(R.id.label_guide_comic_item_title);
            mIvSelected = (ImageView) itemView.findViewById(R.id.label_guide_comic_item_select);
            itemView.findViewById(R.id.label_guide_comic_item_layoutroot).setOnClickListener(this);
        }

        /**
         * A favored comic always shows the disabled icon whatever its flag; otherwise the icon
         * follows mIsSelected.
         */
        public void setComicItem(DisplayItemData item) {
            mItem = item;
            if (mItem == null) {
                return;
            }
            mTvTitle.setText(mItem.mComicItem.title);
            mPostView.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mItem.mComicItem.poster, 3, true));
            if (UserCache.isFavorComic(mItem.mComicItem.comic_id)) {
                mIvSelected.setImageResource(R.drawable.label_guide_comic_disable);
            } else {
                if (mItem.mIsSelected) {
                    mIvSelected.setImageResource(R.drawable.label_guide_comic_selected);
                } else {
                    mIvSelected.setImageResource(R.drawable.label_guide_comic_notsel);
                }
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.label_guide_comic_item_layoutroot:
                    // The flag flips even for favored comics, whose icon stays disabled;
                    // getSelectedComcids still leaves them out.
                    mItem.mIsSelected = !mItem.mIsSelected;
                    if (UserCache.isFavorComic(mItem.mComicItem.comic_id)) {
                        mIvSelected.setImageResource(R.drawable.label_guide_comic_disable);
                    } else {
                        if (mItem.mIsSelected) {
                            mIvSelected.setImageResource(R.drawable.label_guide_comic_selected);
                        } else {
                            mIvSelected.setImageResource(R.drawable.label_guide_comic_notsel);
                        }
                    }
                    if (mListener != null) {
                        mListener.onSelectedChange(mItem.mComicItem.comic_id);
                    }
                    break;
            }
        }
    }

    /**
     * Per-row state: each row starts selected and with an add count of 1.
     */
    private static class DisplayItemData {
        public LabelGuideTask.ComicItem mComicItem;
        public boolean mIsSelected = true;
        public int mAddedCount = 1;
        public DisplayItemData(LabelGuideTask.ComicItem comic) {
            mComicItem = comic;
            mIsSelected = true;
            mAddedCount = 1;
        }
    }
}
