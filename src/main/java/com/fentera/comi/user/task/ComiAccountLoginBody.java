/*
 * Fills and signs the request body for logging in to a native account. updateData copies the type,
 * id and password from a ComiAccountInfo, and getBody then builds the signature from those fields
 * and serializes the body. updateData has to run first, or the signature is built from unset
 * fields.
 */
package com.fentera.comi.user.task;

import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.model.ComiAccountInfo;

/**
 *         "reqtime": string, 请求unixtime
 *         "sign": string, 签名MD5(reqtime + “;” + usertype + “;” + ccid + “;” + ccpwd + “;” + 包名标识（如：fentera）)
 *         "usertype": int, 账号类型，1 – 微信（real，存于ccid)；2 – QQ(real,存于ccid)；3 - 微博（real,存于ccid）；4 - 手机（real，存于userid);
 *         "ccid": string, 此用户的ccid（登录成功后服务器返回）或生成的托管id
 *         "userid": string, 用户的open_id或phone_num（手机存于此处)），为usertype != 手机时，此字段为空。使用非手机登录后会在“accountresult"中返回托管id用以登录
 *         "ccpwd": string, md5(ccpwd)
 *
 * Comi原生账户登录Body
 */
public class ComiAccountLoginBody extends ProtocolBody {
    public int  usertype;
    public String   userid;
    public String   ccpwd;

    /**
     * A null accountInfo leaves all fields as they were. third sends a type-4 account's id as ccid
     * instead of userid.
     */
    public void updateData(ComiAccountInfo accountInfo, boolean third) {
        if (accountInfo != null) {
            usertype = accountInfo.mAccountType;

            // Example: type 4 with third false puts the id in userid and leaves ccid untouched.
            // Any other type puts it in ccid.
            if (accountInfo.mAccountType != 4) {
                ccid = accountInfo.mUserID;
            } else {
                if (third) {
                    ccid = accountInfo.mUserID;
                } else {
                    userid = accountInfo.mUserID;
                }
            }
            ccpwd = accountInfo.mCCPWD;
        }
    }

    @Override
    public byte[] getBody() {
        // An empty ccid adds an empty segment, so the fields after it stay in their places in the
        // signature.
        sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + usertype + ";" + (!TextTool.isEmpty(ccid) ? ccid : "" ) +  ";" + ccpwd + ";" + "fentera");
        return ComiParser.toProtocolRequestBody(this);
    }
}
