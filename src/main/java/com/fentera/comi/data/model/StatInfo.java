package com.fentera.comi.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentera.comi.data.IUnProguardComi;

/**
 * Where a page was opened from, carried from page to page for the statistics: the direct source
 * (stat_from, with a readable name), the first source of the chain (root_from), the source item's
 * id and the recommending algorithm.
 */
public class StatInfo implements IUnProguardComi, Parcelable {
    public String stat_from;
    public String stat_from_name;
    public String root_from;
    public String root_from_name;
    public String source_id;
    public int algorithm_type;

    public StatInfo() {
    }

    public StatInfo(String from, String fromName) {
        stat_from = from;
        stat_from_name = fromName;
    }

    /** A copy; a null source gives an empty one. */
    public StatInfo(StatInfo src) {
        if (src != null) {
            stat_from = src.stat_from;
            stat_from_name = src.stat_from_name;
            root_from = src.root_from;
            root_from_name = src.root_from_name;
            source_id = src.source_id;
            algorithm_type = src.algorithm_type;
        }
    }

    protected StatInfo(Parcel in) {
        stat_from = in.readString();
        stat_from_name = in.readString();
        root_from = in.readString();
        root_from_name = in.readString();
        source_id = in.readString();
        algorithm_type = in.readInt();
    }

    public static final Creator<StatInfo> CREATOR = new Creator<StatInfo>() {
        @Override
        public StatInfo createFromParcel(Parcel in) {
            return new StatInfo(in);
        }

        @Override
        public StatInfo[] newArray(int size) {
            return new StatInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stat_from);
        dest.writeString(stat_from_name);
        dest.writeString(root_from);
        dest.writeString(root_from_name);
        dest.writeString(source_id);
        dest.writeInt(algorithm_type);
    }
}
