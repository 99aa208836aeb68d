/*
 * Event that carries the outcome of an update check: whether an update exists, whether the check
 * failed, and the ComiUpdater with its details. It can travel in a Parcel through CREATOR.
 */
package com.fentera.comi.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentera.comi.event.AbstractEvent;

public class AppUpdateEvent extends AbstractEvent implements Parcelable {
    /**
     * 是否有更新
     */
    public boolean mHaveUpdate = false;

    /**
     * 是否从百度获取数据
     */
    public boolean mUseBaidu = false;

    /**
     * 检测更新是否失败
     */
    public boolean mIsFail = false;

    /**
     * 更新参数
     */
    public ComiUpdater mUpdater;

    public AppUpdateEvent() {

    }

    /**
     * 反序列化成员变量
     *
     * @param source 源Parcel对象
     */
    private AppUpdateEvent(Parcel source) {
        // Fields must be read in exactly the order writeToParcel writes them. The Boolean casts
        // rely on writeValue having stored boxed booleans.
        mHaveUpdate = (Boolean) source.readValue(null);
        mIsFail = (Boolean) source.readValue(null);
        // Uses ComiUpdater's class loader so its CREATOR can be found. A null updater written by
        // writeParcelable reads back as null.
        mUpdater = source.readParcelable(ComiUpdater.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 写入成员变量的值
        dest.writeValue(mHaveUpdate);
        dest.writeValue(mIsFail);
        dest.writeParcelable(mUpdater, flags);
    }

    /**
     * 由 Parcelable 类对应的静态变量 CREATOR 反序列化成对象
     */
    public static final Parcelable.Creator<AppUpdateEvent> CREATOR = new Parcelable.Creator<AppUpdateEvent>() {

        @Override
        public AppUpdateEvent createFromParcel(Parcel source) {
            return new AppUpdateEvent(source);
        }

        @Override
        public AppUpdateEvent[] newArray(int size) {
            return new AppUpdateEvent[size];
        }
    };
}
