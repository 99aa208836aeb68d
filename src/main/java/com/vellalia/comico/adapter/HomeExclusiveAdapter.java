/*
 * Binds a ranked list of comics to rows with a cover, a rank label, a title, a subtitle and up to
 * three category chips, reusing row views through a ViewHolder kept in each view's tag. The rank
 * comes from the row position, so list order defines the ranking. Categories are resolved through
 * BaseData from the item's category value, and each chip's text and background come from one
 * resolved category. setDatas does not refresh the list by itself, and getCount treats null data
 * as empty.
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
import com.vellalia.comico.listener.ItemListener;
import com.vellalia.comico.utils.GlideUtils;

import java.util.List;

public class HomeExclusiveAdapter extends BaseAdapter {
    private Context mContext;
    private List<HomeRecBean> mDatas;
    private String TAG = "LeyoGameSDK";
    private ItemListener mHomeNewItemListener;

    public HomeExclusiveAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<HomeRecBean> datas) {
        mDatas = datas;
    }

    public void setListener(ItemListener homeNewItemListener) {
        mHomeNewItemListener = homeNewItemListener;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_exclusive, parent, false);
            holder = new ViewHolder();
            holder.ll_home_rec_bg = (LinearLayout) convertView.findViewById(R.id.ll_home_rec_bg);
            holder.iv_comic_img = (ImageView) convertView.findViewById(R.id.iv_comic_img);
            holder.tv_comic_ranking = (TextView) convertView.findViewById(R.id.tv_comic_ranking);
            holder.tv_comic_title = (TextView) convertView.findViewById(R.id.tv_comic_title);
            holder.tv_comic_subtitle = (TextView) convertView.findViewById(R.id.tv_comic_subtitle);
            holder.tv_comic_category1 = (TextView) convertView.findViewById(R.id.tv_comic_category1);
            holder.tv_comic_category2 = (TextView) convertView.findViewById(R.id.tv_comic_category2);
            holder.tv_comic_category3 = (TextView) convertView.findViewById(R.id.tv_comic_category3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //item
        holder.ll_home_rec_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomeNewItemListener != null) {
                    mHomeNewItemListener.onClick(v.getId(), position, mDatas.get(position).getComic_id());
                }
            }
        });
        GlideUtils.loadImg(mContext, ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mDatas.get(position).getIcon(), 0, true), 10, holder.iv_comic_img);
        // Position is zero-based, so the first row reads "No.1" and the tenth "No.10".
        holder.tv_comic_ranking.setText("No." + (position + 1));
        holder.tv_comic_title.setText(mDatas.get(position).getTitle());
        holder.tv_comic_subtitle.setText(mDatas.get(position).getSubtitle());
        // These texts are overwritten below whenever a second or third category exists. When one
        // doesn't, that chip is made invisible, so this text is never seen.
        holder.tv_comic_category2.setText(BaseData.getCategoryText(mDatas.get(position).getCategory(), true));
        holder.tv_comic_category3.setText(BaseData.getCategoryText(mDatas.get(position).getCategory(), true));
        // Chip i, counting from 1, is shown only when the resolved list has at least i entries;
        // otherwise it is set INVISIBLE, which keeps its space so the row layout does not shift.
        // Example: two categories show chips 1 and 2 and hide chip 3, while a null or empty list
        // hides all three.
        List<CategoryInfo> categoryInfos = BaseData.getCategorys(mDatas.get(position).getCategory());
        if (categoryInfos != null && categoryInfos.size() > 0) {
            holder.tv_comic_category1.setText(categoryInfos.get(0).category_title);
            // CategoryInfoColor picks the background resource for each category, so a chip's color
            // follows its own category rather than its slot.
            holder.tv_comic_category1.setBackgroundResource(CategoryInfoColor.getColorResOfCategory(categoryInfos.get(0)));
            holder.tv_comic_category1.setVisibility(View.VISIBLE);
        } else {
            holder.tv_comic_category1.setVisibility(View.INVISIBLE);
        }
        if (categoryInfos != null && categoryInfos.size() > 1) {
            holder.tv_comic_category2.setText(categoryInfos.get(1).category_title);
            holder.tv_comic_category2.setBackgroundResource(CategoryInfoColor.getColorResOfCategory(categoryInfos.get(1)));
            holder.tv_comic_category2.setVisibility(View.VISIBLE);
        } else {
            holder.tv_comic_category2.setVisibility(View.INVISIBLE);
        }
        if (categoryInfos != null && categoryInfos.size() > 2) {
            holder.tv_comic_category3.setText(categoryInfos.get(2).category_title);
            holder.tv_comic_category3.setBackgroundResource(CategoryInfoColor.getColorResOfCategory(categoryInfos.get(2)));
            holder.tv_comic_category3.setVisibility(View.VISIBLE);
        } else {
            holder.tv_comic_category3.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout ll_home_rec_bg;
        ImageView iv_comic_img;
        TextView tv_comic_ranking, tv_comic_title, tv_comic_subtitle;
        TextView tv_comic_category1, tv_comic_category2, tv_comic_category3;
    }

}
