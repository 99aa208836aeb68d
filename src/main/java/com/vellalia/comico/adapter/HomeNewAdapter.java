/*
 * Binds HomeRecBean items into rows inflated from item_home_new, showing cover image, like state,
 * first category label, title, last chapter and the comment and like counts. The caller supplies
 * data and a BookCaseItemListener through setDatas and setListener, and getCount stays zero while
 * no list is set. Rows are recycled through a ViewHolder stored in the view tag. Three views in
 * each row (the background, the like icon and the all-list text) send taps to the same listener
 * with the tapped view's id, the position, the comic id and the episode id, so the listener tells
 * them apart by view id.
 */
package com.vellalia.comico.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.icomicohd.comi.R;
import com.vellalia.comico.bean.HomeRecBean;
import com.fentera.comi.data.model.CategoryInfo;
import com.vellalia.comico.category.CategoryInfoColor;
import com.vellalia.comico.config.BaseData;
import com.vellalia.comico.image.ImageUrlCalculator;
import com.vellalia.comico.listener.BookCaseItemListener;
import com.vellalia.comico.utils.GlideUtils;

import java.util.List;

public class HomeNewAdapter extends BaseAdapter {
    private String TAG = "LeyoGameSDK";
    private Context mContext;
    private List<HomeRecBean> mDatas;
    private BookCaseItemListener mBookCaseItemListener;

    public HomeNewAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Stores the reference only; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setDatas(List<HomeRecBean> mDatas) {
        this.mDatas = mDatas;
    }

    public void setListener(BookCaseItemListener l) {
        this.mBookCaseItemListener = l;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_new, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ll_new_bg = convertView.findViewById(R.id.ll_new_bg);
            viewHolder.iv_home_new_img = convertView.findViewById(R.id.iv_home_new_img);
            viewHolder.iv_home_new_like_img = convertView.findViewById(R.id.iv_home_new_like_img);
            viewHolder.tv_home_new_type = convertView.findViewById(R.id.tv_home_new_type);
            viewHolder.tv_home_new_title = convertView.findViewById(R.id.tv_home_new_title);
            viewHolder.tv_home_rec_new_all_list = convertView.findViewById(R.id.tv_home_rec_new_all_list);
            viewHolder.tv_home_new_last_chapter = convertView.findViewById(R.id.tv_home_new_last_chapter);
            viewHolder.tv_home_new_comment_count = convertView.findViewById(R.id.tv_home_new_comment_count);
            viewHolder.tv_home_new_like_count = convertView.findViewById(R.id.tv_home_new_like_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are attached again on each bind so that recycled rows report their current
        // position; the item is looked up in mDatas at tap time.
        viewHolder.ll_new_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBookCaseItemListener != null) {
                    //pos,comic_id,ep_id
                    mBookCaseItemListener.onClick(v.getId(), position, mDatas.get(position).getComic_id(),mDatas.get(position).getEp_id());
                }
            }
        });

        GlideUtils.loadImg(mContext, ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mDatas.get(position).getIcon(), 1, true), 0, viewHolder.iv_home_new_img);

        // Both branches set a drawable, so a recycled row never keeps the like icon of the item it
        // showed before.
        if(mDatas.get(position).isLike()){
            viewHolder.iv_home_new_like_img.setImageResource(R.drawable.comico_like_icon);
        }else {
            viewHolder.iv_home_new_like_img.setImageResource(R.drawable.comico_unlike_icon);
        }

        // Shares the callback with the row background; only v.getId() lets the listener tell a
        // like tap apart from a row tap.
        viewHolder.iv_home_new_like_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBookCaseItemListener != null) {
                    mBookCaseItemListener.onClick(v.getId(), position,mDatas.get(position).getComic_id(),mDatas.get(position).getEp_id());
                }
            }
        });

        viewHolder.tv_home_rec_new_all_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBookCaseItemListener != null) {
                    //pos,comic_id,ep_id
                    mBookCaseItemListener.onClick(v.getId(), position,mDatas.get(position).getComic_id(),mDatas.get(position).getEp_id());
                }
            }
        });
        viewHolder.tv_home_new_title.setText(mDatas.get(position).getTitle());
        // Only the first category is shown, with its category color as background. With a null or
        // empty list the label is hidden on this bind.
        List<CategoryInfo> mCategoryList = BaseData.getCategorys(mDatas.get(position).getCategory());
        if (mCategoryList != null && mCategoryList.size() > 0) {
            viewHolder.tv_home_new_type.setVisibility(View.VISIBLE);
            viewHolder.tv_home_new_type.setText(mCategoryList.get(0).category_title);
            viewHolder.tv_home_new_type.setBackgroundResource(CategoryInfoColor.getColorResOfCategory(mCategoryList.get(0)));
        } else {
            // INVISIBLE keeps the label's space in the layout, so rows with and without a category
            // keep the same alignment.
            viewHolder.tv_home_new_type.setVisibility(View.INVISIBLE);
        }
        viewHolder.tv_home_new_last_chapter.setText(mDatas.get(position).getLastChapter());
        // Appending "" turns the count into a String, which picks the CharSequence overload of
        // setText.
        viewHolder.tv_home_new_comment_count.setText(mDatas.get(position).getCommentCount() + "");
        viewHolder.tv_home_new_like_count.setText(mDatas.get(position).getLikeCount() + "");

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Throws when no list has been set or the position is out of range, because mDatas is used
        // unchecked.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not stay attached to items when the list changes.
        return i;
    }


    class ViewHolder {
        LinearLayout ll_new_bg;
        ImageView iv_home_new_img;
        ImageView iv_home_new_like_img;
        TextView tv_home_new_type;
        TextView tv_home_new_title;
        TextView tv_home_rec_new_all_list;
        TextView tv_home_new_last_chapter;
        TextView tv_home_new_comment_count;
        TextView tv_home_new_like_count;
    }
}
