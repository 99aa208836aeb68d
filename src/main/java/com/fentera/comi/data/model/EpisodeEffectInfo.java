/*
 * Holds the effect settings for one episode: a background colour, an effect version, a
 * lower_impl_action value and a list of per-frame effects; copy duplicates it so the copy shares
 * no FrameEffectInfo objects with its source.
 */
package com.fentera.comi.data.model;

import com.fentera.comi.data.IUnProguardComi;

import java.util.ArrayList;
import java.util.List;

public class EpisodeEffectInfo implements IUnProguardComi {
    public static final int CLIENT_IMPL_VERSION = 4;

    public static final int LOWER_IMPL_ACTION_NOTIP_USE_EFFECT = 0;
    public static final int LOWER_IMPL_ACTION_NOTIP_IGNORE_EFFECT = 1;
    public static final int LOWER_IMPL_ACTION_TIP_USE_EFEECT = 2;
    public static final int LOWER_IMPL_ACTION_TIP_IGNORE_EFFECT = 3;

    public String bg_color;
    public int effect_version;
    /**
     * Holds one of the four LOWER_IMPL_ACTION_* values above.
     */
    public int lower_impl_action;
    public List<FrameEffectInfo> effect_list;

    /**
     * A null source leaves this object unchanged; a null source list leaves this object's
     * effect_list as it was, otherwise the list is rebuilt from fresh FrameEffectInfo copies.
     */
    public void copy(EpisodeEffectInfo info) {
        if (info == null) {
            return;
        }
        this.bg_color = info.bg_color;
        this.effect_version = info.effect_version;
        this.lower_impl_action = info.lower_impl_action;
        if (info.effect_list != null) {
            this.effect_list = new ArrayList<FrameEffectInfo>();
            for (FrameEffectInfo tmpInfo: info.effect_list) {
                FrameEffectInfo copyInfo = new FrameEffectInfo();
                copyInfo.copy(tmpInfo);
                this.effect_list.add(copyInfo);
            }
        }
    }
}
