package com.fentera.comi.user.task;

import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.model.ComiAccountInfo;

/**
 *         "reqtime": string, 请求unixtime
 *         "sign": string, 签名MD5(reqtime + “;” + usertype + “;"+userid+";" + token + ";" + nickname + ";" + icon + “;” + 包名标识（如：fentera）)
 *         "usertype": int, 1–微信（real，存于userid）；2–QQ（real，存于userid）；3 - 微博（real,存于userid）；4 - 手机（real，存于userid))
 *         "userid": string, 用户的open_id或phone_num（手机存于此处）
 *         "token": string, 如果usertype是“微信”，此处存储access_token，其他为手机登录token, 仅手机存储token MD5, 其余登录直接存明文。
 *         "ext_token": string, 微信的authcode
 *         "nickname": string, 昵称（可选）
 *         "icon": string, 用户头像url （可选）
 *         "gender": string, 性别：m - 男，f - 女, o - other
 *         "city": string, 城市(可选)
 *         "province": string, 省份(可选)
 *         "wx_union_id": string, 微信用户的UnionID
 *         "country_code": string, 国家地区码，用户手机号注册时必需
 *         "ccpwd": string, ccpwd 用户设置的密码MD5（手机登录）
 *
 * Comi原生账户注册Body
 */
public class ComiAccountRegBody extends ProtocolBody {
    public int      usertype;
    public String   userid;
    public String   token;
    public String   ext_token;
    public String   nickname;
    public String   icon;
    public String   gender;
    public String   city;
    public String   province;
    public String   wx_union_id;
    public String   country_code;
    public String   ccpwd;

    public void updateData(ComiAccountInfo accountInfo) {
        if (accountInfo != null) {
            usertype = accountInfo.mAccountType;
            userid = accountInfo.mUserID;
            if (accountInfo.mAccountType != 4) {
                token = accountInfo.mToken;
            } else {
                token = TextTool.MD5(accountInfo.mToken);
            }
            nickname = accountInfo.mUserName;
            icon = accountInfo.mUserIcon;
            ccpwd = accountInfo.mCCPWD;
            city = accountInfo.mCity;
            province = accountInfo.mProvince;
            gender = accountInfo.mUserGender;
            wx_union_id = accountInfo.mWXUnionID;
            country_code = accountInfo.mCountryCode;
            ext_token = accountInfo.mExtToken;
        }
    }

    @Override
    public byte[] getBody() {
        sign = TextTool.MD5ForProtocol(getBaseSign()
                + ";" + usertype
                + ";" + userid
                + ";" + token
                + ";" + (!TextTool.isEmpty(nickname) ? (nickname + ";") : ";")
                + (!TextTool.isEmpty(icon) ? (icon + ";") : ";")
                + "fentera"
        );
        return ComiParser.toProtocolRequestBody(this);
    }
}
