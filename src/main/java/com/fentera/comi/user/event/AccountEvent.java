/*
 * Carries the outcome of an account action as public fields: an event code alongside the ACCOUNT_*
 * constants, the account type concerned, the protocol result, whether the login was automatic, any
 * registration award and the unread message count.
 */
package com.fentera.comi.user.event;

import com.fentera.comi.event.AbstractEvent;
import com.fentera.comi.user.model.ComiAccount;
import com.fentera.comi.user.model.RegAward;

public class AccountEvent extends AbstractEvent {
    
    /**
     * 本地帐号登陆的结果
     */
    public static final int ACCOUNT_MAIN_LOGIN_SUCCESS = 0;
    public static final int ACCOUNT_MAIN_LOGIN_FAIL = 1;
    
    public static final int ACCOUNT_REG_FAIL = 2;
    
    public static final int ACCOUNT_LOGOUT = 3;
    
    public static final int ACCOUNT_CANCEL = 4;
    
    public static final int ACCOUNT_USER_INFO_EDIT = 5;
    
    public static final int ACCOUNT_MAIN_QUERY_SUCCESS = 6;
    
    /** 帐号类型 */
    public int mAccountType = ComiAccount.ACCOUNT_UNKNOW;
    /** 事件类型 */
    public int mAccountEvent;
    /** 协议执行结果 */
    public int mProtocolRet;
    /** 是否为自动登录 */
    public boolean mAutoLogin;
    /** 新手注册奖励 */
    public RegAward mRegAward;
    /** 未读消息数 */
    public int mUnreadMsg;
}
