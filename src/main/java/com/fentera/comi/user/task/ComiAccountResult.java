package com.fentera.comi.user.task;

import com.fentera.comi.data.model.LevelInfo;
import com.fentera.comi.data.model.VipInfo;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.user.model.RegAward;

/**
 *         "ret": int, “错误返回码：1），0”：正常返回；2）其他：1，用户不存在 2，密码错误"
 *         "msg": string， ret=0无msg
 *             //以下内容仅ret＝0时存在
 *         {
 *           "ccid": string, comi account id
 *           "ccpwd": string, comi account 密码（永不过期）
 *           "reg_award": {RegAward}, 注册获得奖励
 *           "unread_msg": int, 返回未读站内信数量（0则表示无未读）
 *           "show_subscribe": int, 返回0/1(1为是）是否灰度显示我的订阅
 *           "vip": {vip},//Vip(可选)
 *           "level_info":{} 用户等级信息(可选)
 *         }
 *
 * Comi原生账户信息
 */
public class ComiAccountResult extends ProtocolResult {
    public int      usertype;
    public String   ccid;
    public String   cctoken;
    public String   avatar;         // Avatar, url
    public String   phone_bind;
    public String   country_code;
    public String   token;
    public String   ext_token;
    public String   ccpwd;
    public String   nickname;
    public String   icon;
    public String   gender;
    public long     birthday;
    public String   city;
    public String   province;
    public String   wx_union_id;
    public VipInfo  vip;
    public int      ret;
    public String   msg;
    public RegAward reg_award;
    public int      unread_msg;
    public int      show_subscribe;
    public LevelInfo level_info;
    public String   short_desc;

    public long     author_id = 0;
}
