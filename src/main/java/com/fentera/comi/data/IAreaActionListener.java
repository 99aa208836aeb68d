/*
 * Supplies the area ID, title, action code, use, recommendation key and stat info that
 * ComiData.handleAreaAction reads to route an area click.
 */
package com.fentera.comi.data;

import android.support.annotation.NonNull;

import com.fentera.comi.data.model.StatInfo;

public interface IAreaActionListener {

    int getAreaFor();

    int getAreaUse();

    long getAreaID();

    /* 界面的标题, 比如漫画, 动画 */
    String getAreaTitle();

    /* 动作类型 */
    int getAreaAction();

    Object getRecKey();

    @NonNull
    StatInfo getStatInfo();
}
