/*
 * Mutable account record that converts between the app's account sources: a DB row
 * (ComiAccountData), a server profile (UserInfo), a login result (ComiAccountResult), a
 * third-party login (ThirdAccountInfo) and another instance. Each constructor leaves the field
 * defaults on null input, notably type ACCOUNT_UNKNOW and mShowSubscribe 1. toComiAccountData and
 * the ComiAccountData constructor form a round trip: the phone binding is packed as "code|phone",
 * VIP and level info are JSON, and the birthday passes through TimeTool.checkTimeUnit both ways.
 * toUserInfo exports the public profile subset that the UserInfo constructor reads.
 */
package com.fentera.comi.user.model;

import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.db.ComiAccountData;
import com.fentera.comi.data.model.LevelInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.data.model.VipInfo;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.TimeTool;
import com.fentera.comi.user.task.ComiAccountResult;
import com.fentera.third.ThirdAccountInfo;

/**
 * Comi 帐号信息，会根据登录类型转换第三方帐号信息得出
 */
public class ComiAccountInfo {
    
    /**
     * Gender codes produced by the third-party constructor; the other sources pass their gender
     * string through as received.
     */
    public static final String GENDER_UNKNOWN = "unknown";
    public static final String GENDER_MALE    = "m";
    public static final String GENDER_FEMAIL  = "f";
    
    /** Comi 帐号类型 */
    public int                 mAccountType   = ComiAccount.ACCOUNT_UNKNOW;
    /** Comi UserID */
    public String              mUserID        = null;
    /** Comi UserName */
    public String              mUserName      = null;
    /** Comi UserIcon */
    public String              mUserIcon      = null;

    /** Comi accessToken */
    public String              mToken         = null;
    /** Comi UserGender */
    public String              mUserGender    = null;
    /** Comi Password */
    public String              mCCPWD         = null;
    /** Comi User City */
    public String              mCity          = null;
    /** Comi User Province */
    public String              mProvince      = null;
    /** Comi User cctoken */
    public String              mCCToken       = null;
    /** Comi User author_id */
    public long                mAuthorID      = 0;
    /** Comi User wx_union_id */
    public String              mWXUnionID     = null;
    /** Comi User 未读消息数 */
    public int                 mUnreadMsg;

    /**
     * Avatar and country code arrive with profiles and login results; the country code is also
     * split out of a stored phone binding.
     */
    public String              mAvatar        = null;
    public String              mCountryCode   = null;
    /** Comi User token_info */
    public String              mTokenInfo     = null;
    /** Comi User ext_token */
    public String              mExtToken      = null;
    /** Comi User phone_bind */
    public String              mPhoneBind     = null;
    
    /** 用户生日时间 */
    public long                mBirthday      = 0;

    /** 用户VIP信息 */
    public VipInfo             mVip           = null;
    /**
     * Persisted as JSON in the DB row and exported by toUserInfo.
     */
    public LevelInfo           mLevelInfo     = null;
    /** 用户作者简介 */
    public String              mShortDesc     = null;
    /** 是否显示订阅信息 */
    public int                 mShowSubscribe = 1;

    public ComiAccountInfo() {
        super();
    }

    /**
     * Restores an account from its DB row; the stored token goes into mTokenInfo, while mToken,
     * mCCToken, mWXUnionID, mUnreadMsg and mExtToken are not in the row and keep their defaults.
     */
    public ComiAccountInfo(ComiAccountData accountData) {
        super();

        if (accountData != null) {

            mAccountType = accountData.getType();
            mUserID      = accountData.getCcid();
            mUserName    = accountData.getName();
            mUserIcon    = accountData.getIcon();
            mCCPWD       = accountData.getCcpwd();
            mCity        = accountData.getCity();
            mProvince    = accountData.getProvince();
            mUserGender  = accountData.getGender();
            mAuthorID    = accountData.getAuthor_id();
            mAvatar      = accountData.getAvatar();
            mTokenInfo   = accountData.getToken();

            // 存储格式为 "国家码|手机号" 或仅手机号
            String bind = accountData.getPhone_bind();
            if (!TextTool.isEmpty(bind)) {
                // split takes a regex, so the pipe is escaped. "86|12345" gives code "86" and
                // phone "12345"; a value without a pipe becomes the phone whole, and parts after
                // the second are ignored.
                String[] bindInfo = bind.split("\\|");
                if (bindInfo.length > 1) {
                    mCountryCode = bindInfo[0];
                    mPhoneBind = bindInfo[1];
                } else {
                    mPhoneBind = bind;
                }
            }
            
            // Passes through TimeTool.checkTimeUnit, as toComiAccountData does on the way out.
            mBirthday = TimeTool.checkTimeUnit(accountData.getBirthday());
            // VIP and level info are stored as JSON strings and parsed back into objects here.
            mVip = ComiParser.fromJson(accountData.getVip(), VipInfo.class);
            LevelInfo levelInfo = ComiParser.fromJson(accountData.getLevel_info(), LevelInfo.class);
            if (mLevelInfo != null && levelInfo != null) {
                levelInfo.kubi = mLevelInfo.kubi;
            }
            mLevelInfo = levelInfo;
            mShortDesc     = accountData.getShort_desc();
            mShowSubscribe = accountData.getShow_subscribe();
        }
    }

    /**
     * Builds an account from a profile only: type stays ACCOUNT_UNKNOW and tokens, password,
     * gender, location, phone and birthday keep their defaults, which the non-empty checks in
     * ComiAccount.updateAccount skip over when such a record is merged.
     */
    public ComiAccountInfo(UserInfo userInfo) {
        super();
        
        if (userInfo != null) {
            mUserID        = userInfo.ccid;
            mAvatar        = userInfo.avatar;
            mAuthorID      = userInfo.author_id;
            mUserIcon      = userInfo.icon;
            mLevelInfo     = userInfo.level_info;
            mVip           = userInfo.vip;
            mUserName      = userInfo.nickname;
            mShortDesc     = userInfo.short_desc;
            mShowSubscribe = userInfo.show_subscribe;
        }
    }
    
    /**
     * Field-by-field copy; mVip and mLevelInfo are shared references, so editing the copy's
     * VipInfo fields, as ComiAccount.updateAccount does, also changes the source's. mExtToken is
     * not among the copied fields and stays null.
     */
    public ComiAccountInfo(ComiAccountInfo info) {
        super();

        if (info != null) {
            mAccountType   = info.mAccountType;
            mUserID        = info.mUserID;
            mUserName      = info.mUserName;
            mUserIcon      = info.mUserIcon;

            mToken         = info.mToken;
            mUserGender    = info.mUserGender;
            mCCPWD         = info.mCCPWD;
            mCity          = info.mCity;
            mProvince      = info.mProvince;
            mCCToken       = info.mCCToken;
            mAuthorID      = info.mAuthorID;
            mWXUnionID     = info.mWXUnionID;
            mUnreadMsg     = info.mUnreadMsg;
            mAvatar        = info.mAvatar;
            mTokenInfo     = info.mTokenInfo;
            mPhoneBind     = info.mPhoneBind;
            mCountryCode   = info.mCountryCode;
            mBirthday      = info.mBirthday;
            mVip           = info.mVip;
            mLevelInfo     = info.mLevelInfo;
            mShortDesc     = info.mShortDesc;
            mShowSubscribe = info.mShowSubscribe;
        }
    }
    
    /**
     * Takes the fields a login or query result carries, including mToken, mCCToken, mExtToken and
     * the unread count; mTokenInfo is not set from the result and stays null.
     */
    public ComiAccountInfo(ComiAccountResult accountResult) {
        super();
        
        if (accountResult != null) {
            mAccountType   = accountResult.usertype;
            mUserID        = accountResult.ccid;
            mUserName      = accountResult.nickname;
            mUserIcon      = accountResult.icon;

            mToken         = accountResult.token;
            mCCPWD         = accountResult.ccpwd;
            mCity          = accountResult.city;
            mProvince      = accountResult.province;
            mCCToken       = accountResult.cctoken;
            mUserGender    = accountResult.gender;
            mAuthorID      = accountResult.author_id;
            mWXUnionID     = accountResult.wx_union_id;
            mUnreadMsg     = accountResult.unread_msg;
            mAvatar        = accountResult.avatar;
            mExtToken      = accountResult.ext_token;
            mPhoneBind     = accountResult.phone_bind;
            mCountryCode   = accountResult.country_code;
            mBirthday      = TimeTool.checkTimeUnit(accountResult.birthday);
            mVip           = accountResult.vip;
            mLevelInfo     = accountResult.level_info;
            mShortDesc     = accountResult.short_desc;
            mShowSubscribe = accountResult.show_subscribe;
        }
    }

    public ComiAccountInfo(ThirdAccountInfo thirdInfo) {

        super();

        if (thirdInfo != null) {
            // 第三方平台类型转换为 Comi 帐号类型
            switch (thirdInfo.mThirdPlatform) {
                case 3:
                    mAccountType = ComiAccount.ACCOUNT_QQ;
                    break;
                case 4:
                    mAccountType = ComiAccount.ACCOUNT_WECHAT;
                    break;
                case 5:
                    mAccountType = ComiAccount.ACCOUNT_WEIBO;
                    break;
                default:
                    mAccountType = ComiAccount.ACCOUNT_UNKNOW;
                    break;
            }

            mUserID      = thirdInfo.mUserID;
            mToken       = thirdInfo.mToken;
            mUserName    = thirdInfo.mUserName;
            mUserIcon    = thirdInfo.mUserIcon;

            // Numeric gender 1 becomes "m", 2 becomes "f" and any other value "unknown", so this
            // source always yields a non-empty gender string.
            switch (thirdInfo.mUserGender) {
                case 1:
                    mUserGender = GENDER_MALE;
                    break;
                case 2:
                    mUserGender = GENDER_FEMAIL;
                    break;
                default:
                    mUserGender = GENDER_UNKNOWN;
                    break;
            }

            mProvince    = thirdInfo.mProvice;
            mCity        = thirdInfo.mCity;
            mWXUnionID   = thirdInfo.mUnionID;
            mTokenInfo   = thirdInfo.mTokenInfo;
            mExtToken    = thirdInfo.mExtToken;
        }
    }
    
    /**
     * Produces the row that the ComiAccountData constructor reads back; only mTokenInfo is saved
     * as the token, and mToken, mCCToken, mWXUnionID, mUnreadMsg and mExtToken are not written. A
     * country code without a phone writes no phone binding at all.
     */
    public ComiAccountData toComiAccountData() {
        
        ComiAccountData accountData = new ComiAccountData();
        
        accountData.setType(mAccountType);
        accountData.setCcid(mUserID);
        accountData.setCcpwd(mCCPWD);
        accountData.setName(mUserName);
        accountData.setIcon(mUserIcon);
        accountData.setGender(mUserGender);
        accountData.setCity(mCity);
        accountData.setProvince(mProvince);
        accountData.setAuthor_id(mAuthorID);
        
        accountData.setAvatar(mAvatar);
        accountData.setToken(mTokenInfo);
        // Written as "code|phone" when both parts are non-empty, or as the phone alone when there
        // is no country code, matching what the DB constructor accepts.
        if (!TextTool.isEmpty(mCountryCode) && !TextTool.isEmpty(mPhoneBind)) {
            accountData.setPhone_bind(mCountryCode + "|" + mPhoneBind);
        } else if (!TextTool.isEmpty(mPhoneBind)) {
            accountData.setPhone_bind(mPhoneBind);
        }
        
        accountData.setBirthday(TimeTool.checkTimeUnit(mBirthday));
        accountData.setVip(ComiParser.toJson(mVip));
        // Level info is serialised through a new LevelInfo built from mLevelInfo rather than from
        // the field itself.
        accountData.setLevel_info(ComiParser.toJson(new LevelInfo(mLevelInfo)));
        accountData.setShort_desc(mShortDesc);
        accountData.setShow_subscribe(mShowSubscribe);
        
        return accountData;
    }
    
    /**
     * Exports the same nine profile fields the UserInfo constructor reads, so the two round-trip
     * them; the VipInfo and LevelInfo objects are passed by reference.
     */
    public UserInfo toUserInfo() {
        UserInfo userInfo = new UserInfo();
        
        userInfo.ccid = mUserID;
        userInfo.nickname = mUserName;
        userInfo.icon = mUserIcon;
        userInfo.author_id = mAuthorID;
        userInfo.avatar = mAvatar;
        userInfo.vip = mVip;
        userInfo.level_info = mLevelInfo;
        userInfo.short_desc = mShortDesc;
        userInfo.show_subscribe = mShowSubscribe;
        
        return userInfo;
    }
    
    /**
     * 精简帐号信息
     */
    public static class ComiAccountInfoLite implements IUnProguardComi {
        /**
         * Fields use the lowercase names of the login result (usertype, ccid, cctoken and so on)
         * rather than the m-prefixed names of the outer class.
         */
        public int usertype;
        public String ccid;
        public String icon;
        public String nickname;
        public String cctoken;
        public String avatar;
        public VipInfo vip;
    }
}
