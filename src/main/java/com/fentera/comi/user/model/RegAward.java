package com.fentera.comi.user.model;

import com.fentera.comi.data.IUnProguardComi;

/**
 * The reward a new account gets on registering: coins, and a lottery page to open.
 */
public class RegAward implements IUnProguardComi {
    public int reward_kubi;
    public String lottery_draw_url;

    /** A reward is worth showing only when it gives coins. */
    public boolean valid() {
        return reward_kubi > 0;
    }
}
