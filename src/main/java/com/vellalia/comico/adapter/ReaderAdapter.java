/*
 * Shows a list of ReaderBean frames, one image per row inflated from item_reader, and sets each
 * row's height so the frame fills the screen width at its own aspect ratio. The list comes from
 * setDatas, and getCount is zero until it is set. Rows are reused through a ViewHolder kept in the
 * view tag, and the frame image is loaded through GlideUtils on every bind.
 */
package com.vellalia.comico.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.icomicohd.comi.R;
import com.vellalia.comico.bean.ReaderBean;
import com.vellalia.comico.image.ImageUrlCalculator;
import com.vellalia.comico.listener.ItemListener;
import com.vellalia.comico.utils.GlideUtils;

import java.util.List;

public class ReaderAdapter extends BaseAdapter {
    private String TAG = "LeyoGameSDK";
    private Context mContext;
    private List<ReaderBean> mDatas;
    private ItemListener mHomeNewItemListener;

    public ReaderAdapter(Context mContext) {
        this.mContext = mContext;

    }

    public void setDatas(List<ReaderBean> mDatas) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reader, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_reader_img = convertView.findViewById(R.id.iv_reader_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GlideUtils.loadImg(mContext, ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mDatas.get(position).getFrame_url(), 0, true), viewHolder.iv_reader_img);

        int frame_width=mDatas.get(position).getFrame_width();
        int frame_height=mDatas.get(position).getFrame_height();
        // The cast needs the adapter's context to be an Activity, or it throws ClassCastException.
        int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        // Height scales by display width over frame width, and the two 0.1 factors cancel. For
        // example, a 1080 px display and an 800 x 1200 frame give 1080 / 800 = 1.35, so the row is
        // 1200 * 1.35 = 1620 px tall.
        float falg=(float)(width*0.1)/(float)(frame_width*0.1);
        int height = (int)(frame_height*falg);
        // The height is set on every bind; without that, a recycled row would keep the height of
        // the frame it showed before.
        ViewGroup.LayoutParams params = viewHolder.iv_reader_img.getLayoutParams();
        params.height = height;
        viewHolder.iv_reader_img.setLayoutParams(params);

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Throws if no list has been set or the position is out of range, since mDatas is used
        // without a null check.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        ImageView iv_reader_img;
    }
}
