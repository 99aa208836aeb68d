/*
 * Holds the in-memory account state: a main (operating) account, the account as cached in the
 * database, and third-party accounts converted into ComiAccountInfo and keyed by account type. The
 * add* methods replace the stored account and return its type, or ACCOUNT_UNKNOW when there is
 * none. updateAccount merges a partial profile into whichever of the main and DB accounts shares
 * its user ID, copying mostly non-empty values so that a sparse update leaves existing data in
 * place.
 */
package com.fentera.comi.user.model;

import com.fentera.comi.data.model.VipInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.third.ThirdAccountInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Comi 帐号缓存信息对象
 */
public class ComiAccount {

    /**
     * Account type codes stored in ComiAccountInfo.mAccountType; 0 is also what the add* methods
     * return for a null account and what an unmapped third-party platform becomes.
     */
    public static final int ACCOUNT_UNKNOW = 0;
    public static final int ACCOUNT_WECHAT = 1;
    public static final int ACCOUNT_QQ = 2;
    public static final int ACCOUNT_WEIBO = 3;
    public static final int ACCOUNT_PHONE = 4;

    /**
     * 操作账号
     */
    private ComiAccountInfo mComiAccountInfo = null;
    /**
     * 帐号数据缓存层账号(表示当前DB中的账号缓存信息)
     */
    private ComiAccountInfo mComiDBAccountInfo = null;
    /**
     * 其他帐号缓存信息[由第三方帐号信息转换成 Comi 帐号]
     */
    private final Map<Integer, ComiAccountInfo> mOtherAccountInfos = new ConcurrentHashMap<Integer, ComiAccountInfo>();

    public ComiAccountInfo getMainAccount() {
        return mComiAccountInfo;
    }
    
    public ComiAccountInfo getDBAccount() {
        return mComiDBAccountInfo;
    }

    /**
     * Returns null when no third-party account of that type has been added; the key is the
     * converted ComiAccount type, not the raw platform code.
     */
    public ComiAccountInfo getOtherAccount(int type) {
        return mOtherAccountInfos.get(type);
    }

    /**
     * Replaces the main account outright, so passing null clears it; the result is the new
     * account's type, or ACCOUNT_UNKNOW after clearing.
     */
    public int addMainAccount(ComiAccountInfo accountInfo) {

        mComiAccountInfo = accountInfo;

        return mComiAccountInfo != null ? mComiAccountInfo.mAccountType : ACCOUNT_UNKNOW;
    }
    
    /**
     * Same replace-and-report-type behaviour as addMainAccount, applied to the DB-side reference,
     * which is held separately from the main account.
     */
    public int addDBAccount(ComiAccountInfo accountInfo) {
        mComiDBAccountInfo = accountInfo;
        
        return mComiDBAccountInfo != null ? mComiDBAccountInfo.mAccountType : ACCOUNT_UNKNOW;
    }

    /**
     * Converts the third-party info and stores it under its mapped type, overwriting any earlier
     * account of that type; every unrecognised platform maps to ACCOUNT_UNKNOW, so such accounts
     * share one slot and the last one added wins. A null argument stores nothing and returns
     * ACCOUNT_UNKNOW.
     */
    public int addOtherAcount(ThirdAccountInfo thirdInfo) {
        int type = ACCOUNT_UNKNOW;
        if (thirdInfo != null) {
            ComiAccountInfo accountInfo = new ComiAccountInfo(thirdInfo);
            mOtherAccountInfos.put(accountInfo.mAccountType, accountInfo);
            type = accountInfo.mAccountType;
        }

        return type;
    }

    /**
     * Merges a partial profile into each stored account whose mUserID equals the update's; the
     * main and DB accounts are checked separately, so one call may update both, either or neither.
     * When desc is true, mShortDesc and mShowSubscribe are copied even if empty or null, unlike
     * the other fields.
     */
    public void updateAccount(ComiAccountInfo accountInfo, boolean desc) {
        
        // Without a user ID there is nothing to match against, so the whole update is ignored.
        if (accountInfo == null || TextTool.isEmpty(accountInfo.mUserID)) {
            return;
        }
        
        // Equality is called on the incoming ID, which is known non-empty here, so a stored
        // account with a null ID simply does not match.
        if (mComiAccountInfo != null && accountInfo.mUserID.equals(mComiAccountInfo.mUserID)) {
            // Each text field is copied only when non-empty, so an update built from a source that
            // lacks a field, such as a UserInfo-based record with no gender, keeps the stored
            // value.
            if (!TextTool.isEmpty(accountInfo.mUserName)) {
                mComiAccountInfo.mUserName = accountInfo.mUserName;
            }
            
            if (!TextTool.isEmpty(accountInfo.mAvatar)) {
                mComiAccountInfo.mAvatar = accountInfo.mAvatar;
            }
            
            if (!TextTool.isEmpty(accountInfo.mCountryCode)) {
                mComiAccountInfo.mCountryCode = accountInfo.mCountryCode;
            } 
            
            if (!TextTool.isEmpty(accountInfo.mPhoneBind)) {
                mComiAccountInfo.mPhoneBind = accountInfo.mPhoneBind;
            }
            
            if (!TextTool.isEmpty(accountInfo.mUserGender)) {
                mComiAccountInfo.mUserGender = accountInfo.mUserGender;
            }
            
            // A birthday of 0 counts as absent; only positive values overwrite.
            if (accountInfo.mBirthday > 0) {
                mComiAccountInfo.mBirthday = accountInfo.mBirthday;
            }
            
            if (!TextTool.isEmpty(accountInfo.mUserIcon)) {
                mComiAccountInfo.mUserIcon = accountInfo.mUserIcon;
            }
            
            // VIP data is taken only when both vip_type and expire_state are non-zero, so an
            // update with either at 0 leaves the stored VIP untouched. The three values are
            // written into the stored VipInfo, created first if missing, rather than replacing its
            // reference.
            if (accountInfo.mVip != null && accountInfo.mVip.vip_type != 0 && accountInfo.mVip.expire_state != 0) {
                if (mComiAccountInfo.mVip == null) {
                	mComiAccountInfo.mVip = new VipInfo();
                }
                mComiAccountInfo.mVip.vip_type = accountInfo.mVip.vip_type;
                mComiAccountInfo.mVip.expire_state = accountInfo.mVip.expire_state;
                mComiAccountInfo.mVip.expire_time = accountInfo.mVip.expire_time;
            }
            
            // Overwritten unconditionally, so a null mShortDesc in the update clears the stored
            // description.
            if (desc) {
                mComiAccountInfo.mShortDesc = accountInfo.mShortDesc;
                mComiAccountInfo.mShowSubscribe = accountInfo.mShowSubscribe;
            }
        }
        
        // Not an else branch: when the main and DB accounts have the same user ID, both receive
        // the same merge, and if they are one object its fields are simply written twice.
        if (mComiDBAccountInfo != null && accountInfo.mUserID.equals(mComiDBAccountInfo.mUserID)) {
            if (!TextTool.isEmpty(accountInfo.mUserName)) {
                mComiDBAccountInfo.mUserName = accountInfo.mUserName;
            }
            
            if (!TextTool.isEmpty(accountInfo.mAvatar)) {
                mComiDBAccountInfo.mAvatar = accountInfo.mAvatar;
            }
            
            if (!TextTool.isEmpty(accountInfo.mCountryCode)) {
                mComiDBAccountInfo.mCountryCode = accountInfo.mCountryCode;
            } 
            
            if (!TextTool.isEmpty(accountInfo.mPhoneBind)) {
                mComiDBAccountInfo.mPhoneBind = accountInfo.mPhoneBind;
            }
            
            if (!TextTool.isEmpty(accountInfo.mUserGender)) {
                mComiDBAccountInfo.mUserGender = accountInfo.mUserGender;
            }
            
            if (accountInfo.mBirthday > 0) {
                mComiDBAccountInfo.mBirthday = accountInfo.mBirthday;
            }
            
            if (!TextTool.isEmpty(accountInfo.mUserIcon)) {
                mComiDBAccountInfo.mUserIcon = accountInfo.mUserIcon;
            }
            
            // Same non-zero vip_type and expire_state requirement as for the main account.
            if (accountInfo.mVip != null && accountInfo.mVip.vip_type != 0 && accountInfo.mVip.expire_state != 0) {
                if (mComiDBAccountInfo.mVip == null) {
                    mComiDBAccountInfo.mVip = new VipInfo();
                }
                mComiDBAccountInfo.mVip.vip_type = accountInfo.mVip.vip_type;
                mComiDBAccountInfo.mVip.expire_state = accountInfo.mVip.expire_state;
                mComiDBAccountInfo.mVip.expire_time = accountInfo.mVip.expire_time;
            }
            
            if (desc) {
                mComiDBAccountInfo.mShortDesc = accountInfo.mShortDesc;
                mComiDBAccountInfo.mShowSubscribe = accountInfo.mShowSubscribe;
            }
        }
    }
}
