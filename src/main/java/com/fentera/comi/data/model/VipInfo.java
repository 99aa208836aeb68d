package com.fentera.comi.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentera.comi.data.IUnProguardComi;

/**
 * VIP state of an account or device. expire_state 1 means the VIP is in force (until expire_time);
 * vip_type 3 is the full VIP that unlocks VIP-only episodes and themes.
 */
public class VipInfo implements IUnProguardComi, Parcelable {
    public int vip_type;
    public int expire_state;
    public long expire_time;
    public int checkined;
    public int checkin_days;

    public VipInfo() {
    }

    /** The type of a VIP in force, else 0. */
    public static int getValidVipType(VipInfo info) {
        return (info != null && info.expire_state == 1) ? info.vip_type : 0;
    }

    protected VipInfo(Parcel in) {
        vip_type = in.readInt();
        expire_state = in.readInt();
        expire_time = in.readLong();
        checkined = in.readInt();
        checkin_days = in.readInt();
    }

    public static final Creator<VipInfo> CREATOR = new Creator<VipInfo>() {
        @Override
        public VipInfo createFromParcel(Parcel in) {
            return new VipInfo(in);
        }

        @Override
        public VipInfo[] newArray(int size) {
            return new VipInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vip_type);
        dest.writeInt(expire_state);
        dest.writeLong(expire_time);
        dest.writeInt(checkined);
        dest.writeInt(checkin_days);
    }
}
