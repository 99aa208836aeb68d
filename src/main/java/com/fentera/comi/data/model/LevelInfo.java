/*
 * Holds a user's level and experience figures (current, level threshold values, rank title and
 * percentage, next privilege) plus a kubi string. It implements Parcelable so Android can pass it
 * between components. The parcel constructor must read fields in exactly the order writeToParcel
 * writes them. A copy constructor gives an independent instance for callers that hold their own.
 */
package com.fentera.comi.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentera.comi.data.IUnProguardComi;

public class LevelInfo implements IUnProguardComi , Parcelable{
    public int level;
    public long experience;
    public long current_level_experience;
    public long next_level_experience;
    public String rank_title;
    public int rank_percentage;
    public String next_privilege_title;
    public long next_privilege_experience;
    public String kubi;

    /**
     * Reads the nine fields in the same order writeToParcel writes them; current_level_experience
     * comes last on both sides. A new field must be appended in the same place in both methods, or
     * every later value is read into the wrong field.
     */
    protected LevelInfo(Parcel in) {
        level = in.readInt();
        experience = in.readLong();
        next_level_experience = in.readLong();
        rank_title = in.readString();
        rank_percentage = in.readInt();
        next_privilege_title = in.readString();
        next_privilege_experience = in.readLong();
        kubi = in.readString();
        current_level_experience = in.readLong();
    }

    /**
     * A null source leaves every field at zero or null.
     */
    public LevelInfo(LevelInfo level) {
        if (level != null) {
            this.level = level.level;
            this.experience = level.experience;
            this.next_level_experience = level.next_level_experience;
            this.rank_title = level.rank_title;
            this.rank_percentage = level.rank_percentage;
            this.next_privilege_title = level.next_privilege_title;
            this.next_privilege_experience = level.next_privilege_experience;
            this.kubi = level.kubi;
            this.current_level_experience = level.current_level_experience;
        }
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR field to rebuild instances and
     * arrays from a Parcel.
     */
    public static final Creator<LevelInfo> CREATOR = new Creator<LevelInfo>() {
        @Override
        public LevelInfo createFromParcel(Parcel in) {
            return new LevelInfo(in);
        }

        @Override
        public LevelInfo[] newArray(int size) {
            return new LevelInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeLong(experience);
        dest.writeLong(next_level_experience);
        dest.writeString(rank_title);
        dest.writeInt(rank_percentage);
        dest.writeString(next_privilege_title);
        dest.writeLong(next_privilege_experience);
        dest.writeString(kubi);
        dest.writeLong(current_level_experience);
    }
}
