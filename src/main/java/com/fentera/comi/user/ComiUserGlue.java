/*
 * Static relay that forwards account register and login results to one implementation set with
 * setGlueImpl. Each call is dropped silently while no implementation is set, and a later
 * setGlueImpl replaces the earlier one.
 */
package com.fentera.comi.user;

import com.fentera.comi.user.model.ComiAccountInfo;

public class ComiUserGlue {
    private static IComiUserGlueInterface mImpl = null;

    /**
     * Passing null turns forwarding off again.
     */
    static public void setGlueImpl(IComiUserGlueInterface impl) {
        mImpl = impl;
    }

    static public void onAccountRegisterFinishAsyn(int actionType, String event, ComiAccountInfo accoutnInfo, int type) {
        if (mImpl != null) {
            mImpl.onAccountRegisterFinishAsyn(actionType, event, accoutnInfo, type);
        }
    }

    static public void onAccountLoginFinishAsyn(int actionType, String event, ComiAccountInfo accountInfo, int protocolType, boolean isVip) {
        if (mImpl != null) {
            mImpl.onAccountLoginFinishAsyn(actionType, event, accountInfo, protocolType, isVip);
        }
    }

    /* base glue interface */
    public interface IComiUserGlueInterface {
        void onAccountLoginFinishAsyn(int actionType, String event, ComiAccountInfo accountInfo, int type, boolean isVip); // 异步调用
        void onAccountRegisterFinishAsyn(int actionType, String event, ComiAccountInfo accountInfo, int type); // 异步调用
    }
}
