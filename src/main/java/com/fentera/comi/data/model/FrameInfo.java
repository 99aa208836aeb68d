/*
 * Describes one frame of an episode: its id, order, URL, byte size, native and fixed dimensions,
 * scale type and background colour. compareTo orders frames by frame_order, and the copy
 * constructor duplicates every field. It also implements IUnProguardComi.
 */
package com.fentera.comi.data.model;

import android.support.annotation.NonNull;

import com.fentera.comi.data.IUnProguardComi;

public class FrameInfo implements Comparable<FrameInfo>, IUnProguardComi {

    //定宽或定高时图片拉伸或压缩的方案，“fill”：按照定宽定高填充图片；“center”：保持图片原始比例
    public static final String SCALE_TYPE_CENTER = "center";
    public static final String SCALE_TYPE_FILL = "fill";

    public static final String FRAME_TYPE_IMAGE = "image";
    public static final String FRAME_TYPE_COLOR = "color";

    /**
     * -1 in a width or height field is a marker value that asks for the frame to fill the view in
     * that direction.
     */
    public static final int FRAME_WIDTH_FILL_VIEW = -1;
    public static final int FRAME_HEIGHT_FILL_VIEW = -1;

    public long frame_id;
    public long frame_size;
    public int frame_width;
    public int frame_height;
    public String frame_url;
    public int frame_order;

    //填充方式
    public String scale_type;

    public String bg_color;
    //指定图片宽高
    public int fixed_frame_width;
    public int fixed_frame_height;

    //修正显示图片高度
    public int corrected_height;
    public int corrected_width;

    public FrameInfo() {

    }

    /**
     * Copies all twelve fields; a null source leaves every field at zero or null.
     */
    public FrameInfo(FrameInfo info) {
        if (info != null) {
            this.frame_id = info.frame_id;
            this.frame_order = info.frame_order;
            this.frame_url = info.frame_url;
            this.fixed_frame_width = info.fixed_frame_width;
            this.fixed_frame_height = info.fixed_frame_height;
            this.scale_type = info.scale_type;
            this.bg_color = info.bg_color;
            this.corrected_height = info.corrected_height;
            this.corrected_width = info.corrected_width;
            this.frame_size = info.frame_size;
            this.frame_width = info.frame_width;
            this.frame_height = info.frame_height;
        }
    }

    /**
     * Ascending by frame_order: orders 3 and 5 give -1, so 3 comes first. Equal orders give 0, and
     * a stable sort such as Collections.sort keeps their input order.
     */
    @Override
    public int compareTo(@NonNull FrameInfo another) {
        if (this.frame_order == another.frame_order) {
            return 0;
        }

        return (this.frame_order < another.frame_order ) ? -1 : 1;
    }
}
