/*
 * Event carrying a bet result for one comic, plus an untyped TAG that receivers can match on.
 */
package com.fentera.comi.event;

import com.fentera.comi.data.IUnProguardComi;

public class BetEvent extends AbstractEvent {

    public Object TAG;
    public BetResult mBetResult;

    public static class BetResult implements IUnProguardComi {

        /**
         * bet_state holds one of these three codes; a fresh BetResult starts at
         * BET_STATE_BET_NOONE with comic_id 0.
         */
        public static final int BET_STATE_BET_NOONE = 0;
        public static final int BET_STATE_BET_CURRENT = 1;

        public static final int BET_STATE_BET_ANOTHER = 2;

        public long comic_id = 0;   //Long, true 漫画id
        public int bet_count;       //int, true 押注漫画更新后的总人数
        public int bet_state = BET_STATE_BET_NOONE;     //int, true 返回押注接口后的押注状态

        public int ret;
        public String msg;
        public String ccid;
    }

}
