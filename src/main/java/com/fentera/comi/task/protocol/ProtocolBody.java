/*
 * Common request parameters that every protocol body carries, captured from DeviceInfo and AppInfo
 * when the body object is constructed, so network type and the other values reflect that moment.
 * getBaseSign joins six of them with ";", for example
 * "adr;<os>;<channel>;<net>;<version>;<device>", for subclasses to salt and hash into sign.
 * Subclasses override getBody to serialize themselves; the base returns null.
 */
package com.fentera.comi.task.protocol;

import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.DeviceInfo;

/**
 * 公共参数
 */
public abstract class ProtocolBody {

    public static final String SALT = "fentera";

    protected static final int START_TYPE_NORMAL = 1;

    public String os_type = "adr";
    public String os_version = String.valueOf(DeviceInfo.getOSVersionCode());
    public String channel = AppInfo.getChannelID();
    public int network_type = DeviceInfo.getActiveNetworkType();
    public int version_code = AppInfo.getVersionCode();
    public String device_id = AppInfo.getDeviceID();
    public String fingerprint = DeviceInfo.getFingerPrint();
    // 机器型号
    public String hardware = DeviceInfo.getHardware();
    public String bundle_id = AppInfo.getPackageName();
    // 支持pay_post
    public String support = "pay_post";
    // 签名
    public String sign;
    public String ccid;

    protected String getBaseSign() {

        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append(os_type)
                   .append(";").append(os_version)
                   .append(";").append(channel)
                   .append(";").append(network_type)
                   .append(";").append(version_code)
                   .append(";").append(device_id);

        return signBuilder.toString();
    }

    /**
     * Returns null unless overridden; ProtocolRequest passes whatever this returns straight to
     * Volley.
     */
    public byte[] getBody() {

        return null;
    }
}
