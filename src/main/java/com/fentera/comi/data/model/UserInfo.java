/*
 * Holds the public profile fields of a user and carries them across Android components as a
 * Parcel. writeToParcel and the protected constructor handle the same ten fields in the same
 * order. CREATOR is what the platform uses to rebuild one instance or an array of them, and the
 * nested VIP and level objects travel as parcelables of their own.
 */
package com.fentera.comi.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.toolbox.TextTool;

/**
 * A user's public profile as posts, replies and pages show it. identity: 1, 2 and 4 are the
 * special roles that get an icon next to the name.
 */
public class UserInfo implements IUnProguardComi, Parcelable {
    public String ccid;
    public String nickname;
    public String icon;
    public String avatar;
    public long author_id;
    public int identity;
    public String short_desc;
    /**
     * Starts at 1 for an object built with the no-argument constructor; the parcel constructor
     * replaces it with whatever was written.
     */
    public int show_subscribe = 1;
    public VipInfo vip;
    public LevelInfo level_info;

    public UserInfo() {
    }

    /** A user can be shown only with an id and a name. */
    public boolean isIntectInfo() {
        return !TextTool.isEmpty(ccid) && !TextTool.isEmpty(nickname);
    }

    /**
     * Reads must follow writeToParcel's order and types exactly, a long for author_id and ints
     * where ints were written; a field added on one side needs its twin at the same position on
     * the other.
     */
    protected UserInfo(Parcel in) {
        ccid = in.readString();
        nickname = in.readString();
        icon = in.readString();
        avatar = in.readString();
        author_id = in.readLong();
        identity = in.readInt();
        short_desc = in.readString();
        show_subscribe = in.readInt();
        // A null vip or level_info written by writeParcelable comes back as null here.
        vip = in.readParcelable(VipInfo.class.getClassLoader());
        level_info = in.readParcelable(LevelInfo.class.getClassLoader());
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ccid);
        dest.writeString(nickname);
        dest.writeString(icon);
        dest.writeString(avatar);
        dest.writeLong(author_id);
        dest.writeInt(identity);
        dest.writeString(short_desc);
        dest.writeInt(show_subscribe);
        dest.writeParcelable(vip, flags);
        dest.writeParcelable(level_info, flags);
    }
}
