/*
 * Binds a list of HomeRecBean items into rows inflated from item_home_rec_hot, each showing a
 * title, a subtitle and an icon sized to about half the screen width. The caller supplies the list
 * with setDatas and the tap callback with setListener, and getCount reports zero until a list is
 * set. getView reuses recycled rows through a ViewHolder kept in the row's tag. A tap on a row's
 * background passes the view id, the position and the comic id to the listener, if one is set.
 */
package com.vellalia.comico.adapter;

import android.app.Activity;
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
import com.vellalia.comico.image.ImageUrlCalculator;
import com.vellalia.comico.listener.ItemListener;
import com.vellalia.comico.utils.GlideUtils;

import java.util.List;

public class HomeHotAdapter extends BaseAdapter {
    private String TAG = "LeyoComico";
    private Context mContext;
    private List<HomeRecBean> mDatas;
    private ItemListener mHomeNewItemListener;

    public HomeHotAdapter(Context mContext) {
        this.mContext = mContext;

    }

    /**
     * Only the reference is stored and nothing here calls notifyDataSetChanged, so the caller must
     * trigger a redraw after replacing the list.
     */
    public void setDatas(List<HomeRecBean> mDatas) {
        this.mDatas = mDatas;
    }

    public void setListener(ItemListener l) {
        this.mHomeNewItemListener = l;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_rec_hot, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ll_home_rec_bg = convertView.findViewById(R.id.ll_home_rec_bg);
            viewHolder.iv_home_rec_hot_icon = convertView.findViewById(R.id.iv_home_rec_hot_icon);
            viewHolder.tv_home_rec_hot_title = convertView.findViewById(R.id.tv_home_rec_hot_title);
            viewHolder.tv_home_rec_hot_editor = convertView.findViewById(R.id.tv_home_rec_hot_editor);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A new listener is attached on every bind, so a recycled row reports the position it
        // shows now and not the one it was inflated for; mDatas is read when the tap happens.
        viewHolder.ll_home_rec_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomeNewItemListener != null) {
                    mHomeNewItemListener.onClick(v.getId(), position,mDatas.get(position).getComic_id());
                }
            }
        });
        viewHolder.tv_home_rec_hot_title.setText(mDatas.get(position).getTitle());
        viewHolder.tv_home_rec_hot_editor.setText(mDatas.get(position).getSubtitle());
        GlideUtils.loadImg(mContext, ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mDatas.get(position).getIcon(), 0, true), 10, viewHolder.iv_home_rec_hot_icon);

        // The icon's context is cast to Activity to read the display width, so the adapter only
        // works inside an Activity context, or the cast throws ClassCastException. For example, a
        // 1080 px wide display gives an icon width of 1080 / 2 - 30 = 510 px.
        final int width = ((Activity) viewHolder.iv_home_rec_hot_icon.getContext()).getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = viewHolder.iv_home_rec_hot_icon.getLayoutParams();
        params.width = width / 2 - 30;
        viewHolder.iv_home_rec_hot_icon.setLayoutParams(params);

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // mDatas is used without a null check here, so this throws if no list has been set or the
        // position is out of range.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        LinearLayout ll_home_rec_bg;
        ImageView iv_home_rec_hot_icon;
        TextView tv_home_rec_hot_title;
        TextView tv_home_rec_hot_editor;
    }
}
