/*
 * Binds recommendation items to rows that hold a cover image, a title and a subtitle, reusing row
 * views through a ViewHolder kept in each view's tag. A click on a row goes to the listener with
 * that row's comic id. On every bind the cover is resized to a third of the screen width minus 30
 * pixels. setDatas refreshes the list immediately.
 */
package com.vellalia.comico.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.icomicohd.comi.R;
import com.vellalia.comico.bean.HomeRecBean;
import com.vellalia.comico.image.ImageUrlCalculator;
import com.vellalia.comico.listener.ItemListener;
import com.vellalia.comico.utils.GlideUtils;

import java.util.List;

public class HomeEditorAdapter extends BaseAdapter {
    private Context mContext;
    private List<HomeRecBean> mDatas;
    private ItemListener mHomeNewItemListener;

    public HomeEditorAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<HomeRecBean> datas) {
        mDatas = datas;
        // Because the refresh happens here, callers only need to hand over the new list; a null
        // list shows no rows, since getCount treats it as empty.
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_rec_hot, parent, false);
            holder = new ViewHolder();
            holder.ll_home_rec_bg = (LinearLayout) convertView.findViewById(R.id.ll_home_rec_bg);
            holder.iv_home_rec_hot_icon = (ImageView) convertView.findViewById(R.id.iv_home_rec_hot_icon);
            holder.tv_home_rec_hot_title = (TextView) convertView.findViewById(R.id.tv_home_rec_hot_title);
            holder.tv_home_rec_hot_editor = (TextView) convertView.findViewById(R.id.tv_home_rec_hot_editor);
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
        holder.tv_home_rec_hot_title.setText(mDatas.get(position).getTitle());
        holder.tv_home_rec_hot_editor.setText(mDatas.get(position).getSubtitle());
        GlideUtils.loadImg(mContext, ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mDatas.get(position).getIcon(), 0, true), 10, holder.iv_home_rec_hot_icon);
        // The cast needs the image view's context to be an Activity, which holds when the adapter
        // is built with one, since rows are inflated from mContext; otherwise it throws
        // ClassCastException.
        Display display = ((Activity) holder.iv_home_rec_hot_icon.getContext()).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        ViewGroup.LayoutParams para = holder.iv_home_rec_hot_icon.getLayoutParams();
        // Example: on a screen 1080 pixels wide, 1080 / 3 = 360, and minus 30 gives 330. Integer
        // division drops remainders, so 1000 gives 333 - 30 = 303.
        para.width = width / 3 - 30;// 宽度取屏幕的三分之一再减30
        holder.iv_home_rec_hot_icon.setLayoutParams(para);
        return convertView;
    }

    class ViewHolder {
        LinearLayout ll_home_rec_bg;
        ImageView iv_home_rec_hot_icon;
        TextView tv_home_rec_hot_title, tv_home_rec_hot_editor;
    }

}
