package com.fentera.comi;

import com.fentera.comi.support.push.ComiPushManager;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.user.ComiUserGlue;
import com.fentera.comi.user.model.ComiAccountInfo;

/**
 * What the app does when an account task ends (installed by MainActivity.initSDK; called on the
 * task's thread): a signed-in account gets its push alias, so pushes can be sent to the account.
 */
public class ComiUserGlueImpl implements ComiUserGlue.IComiUserGlueInterface {

    @Override
    public void onAccountLoginFinishAsyn(int actionType, String event, ComiAccountInfo accountInfo, int type, boolean isVip) {
        if (actionType == 0 && accountInfo != null) {
            ComiPushManager.updateCCID(AppInfo.getApplicationContext(), accountInfo.mUserID);
        }
    }

    @Override
    public void onAccountRegisterFinishAsyn(int actionType, String event, ComiAccountInfo accountInfo, int type) {
        if (actionType == 0 && accountInfo != null) {
            ComiPushManager.updateCCID(AppInfo.getApplicationContext(), accountInfo.mUserID);
        }
    }
}
