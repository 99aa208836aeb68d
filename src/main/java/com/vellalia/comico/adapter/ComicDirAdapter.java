/*
 * Binds a comic's episode list to list rows, reusing row views through a ViewHolder stored in each
 * view's tag. selectedPosition marks one row whose title is drawn blue; -1, the starting value,
 * marks none. Row clicks go to the listener with that row's comic and episode ids. setDatas does
 * not refresh the list, while setSelectedPosition does.
 */
package com.vellalia.comico.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.icomicohd.comi.R;
import com.vellalia.comico.bean.ComicDirBean;
import com.vellalia.comico.listener.ComicDetailsItemListener;
import com.vellalia.comico.utils.ConvertTool;

import java.util.List;

public class ComicDirAdapter extends BaseAdapter {
    private Context mContext;
    private List<ComicDirBean> mDatas;
    private String TAG = "LeyoGameSDK";
    private ComicDetailsItemListener mComicDetailsItemListener;
    public ComicDirAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<ComicDirBean> datas) {
        mDatas = datas;
    }
    public void setListener(ComicDetailsItemListener comicDetailsItemListener) {
        mComicDetailsItemListener = comicDetailsItemListener;
    }

    /**
     * Calls notifyDataSetChanged so the previous highlight is redrawn black and the new one blue.
     */
    public void setSelectedPosition(int index){
        selectedPosition = index;
        notifyDataSetChanged();
    }
    private int selectedPosition =-1;
    @Override
    public int getCount() {
        // Null data counts as an empty list, so the adapter can be attached before setDatas is
        // called.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reader_dir, parent, false);
            holder = new ViewHolder();
            holder.ll_dir_bg = (LinearLayout) convertView.findViewById(R.id.ll_dir_bg);
            holder.tv_comic_title = (TextView) convertView.findViewById(R.id.tv_comic_title);
            holder.tv_dir_index = (TextView) convertView.findViewById(R.id.tv_dir_index);
            holder.tv_update_time = (TextView) convertView.findViewById(R.id.tv_update_time);
            holder.tv_like_count = (TextView) convertView.findViewById(R.id.tv_like_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set a color, so a recycled row never keeps the highlight of the row it
        // showed before.
        if (position == selectedPosition){
            holder.tv_comic_title.setTextColor(ContextCompat.getColor(mContext, R.color.common_color_blue));
        }else{
            holder.tv_comic_title.setTextColor(ContextCompat.getColor(mContext, R.color.common_color_black));
        }
        //item
        holder.ll_dir_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mComicDetailsItemListener != null) {
                    mComicDetailsItemListener.onClick(v.getId(), position,mDatas.get(position).getComic_id(),mDatas.get(position).getEp_id());
                }
            }
        });
        holder.tv_comic_title.setText(mDatas.get(position).getEp_title());
        // Example: ep_id 12 is shown as "#12".
        holder.tv_dir_index.setText("#"+mDatas.get(position).getEp_id());

        // The current time is converted from milliseconds to whole seconds before being passed
        // with the item's update time; for example, 5999 ms becomes 5.
        holder.tv_update_time.setText(ConvertTool.convertTimeToShowFormat(System.currentTimeMillis()/1000,mDatas.get(position).getUpdate_time()));
        return convertView;
    }

    class ViewHolder {
        LinearLayout ll_dir_bg;
        TextView tv_comic_title;
        TextView tv_dir_index;
        TextView tv_update_time;
        TextView tv_like_count;
    }

}
