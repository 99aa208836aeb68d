/*
 * Bundles one share request: a target platform code plus title, text, link, local image path and
 * remote image URL. It is Parcelable so it can travel in an Intent extra under KEY_SHARE_INFO.
 * getPlatformName turns the target code into a platform name string. The Parcel constructor must
 * read the fields in the same order that writeToParcel writes them.
 */
package com.fentera.third;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdShareInfo implements Parcelable {

    /**
     * Target codes stored in mShareTo; the share activities branch on these values to decide what
     * content to send.
     */
    public static final int TO_WECHAT_SESSION   = 0x0001;
    public static final int TO_WECHAT_TIMELINE  = 0x0002;
    public static final int TO_QQ               = 0x0003;
    public static final int TO_QZONE            = 0x0004;
    public static final int TO_WEIBO            = 0x0005;

    public static final String KEY_SHARE_INFO = "ikey_share_info";

    private static final String PLATFORM_NAME_WECHAT_SESSION    = "Wechat";
    private static final String PLATFORM_NAME_WECHAT_TIMELINE   = "WechatMoment";
    private static final String PLATFORM_NAME_QQ                = "QQ";
    private static final String PLATFORM_NAME_WEIBO             = "Weibo";

    // Fields
    public int mShareTo;
    public String mShareTitle;      // 分享标题
    public String mShareContent;    // 分享文案
    public String mShareURL;
    public String mShareImagePath;  // 分享图片路径
    public String mShareImageUrl;   // 图片地址(可选)

    public ThirdShareInfo(){
    }

    public String getPlatformName(){
        switch (mShareTo){
            case TO_WECHAT_SESSION:
                return PLATFORM_NAME_WECHAT_SESSION;
            case TO_WECHAT_TIMELINE:
                return PLATFORM_NAME_WECHAT_TIMELINE;
            case TO_QQ:
                return PLATFORM_NAME_QQ;
            case TO_WEIBO:
                return PLATFORM_NAME_WEIBO;
            // TO_QZONE and any unknown code end up here, so callers must be ready for a null name.
            default:
                return null;
        }
    }

    // ***************************************
    // Parcelable relative methods
    // ***************************************
    public static final Creator<ThirdShareInfo> CREATOR = new Creator<ThirdShareInfo>() {
        @Override
        public ThirdShareInfo createFromParcel(Parcel in) {
            return new ThirdShareInfo(in);
        }

        @Override
        public ThirdShareInfo[] newArray(int size) {
            return new ThirdShareInfo[size];
        }
    };

    /**
     * The order must match writeToParcel: the int target first, then URL, title, content, image
     * URL and image path; changing only one side silently puts each string into the wrong field.
     */
    protected ThirdShareInfo(Parcel in) {
        mShareTo = in.readInt();
        mShareURL = in.readString();
    mShareTitle = in.readString();
    mShareContent = in.readString();
    mShareImageUrl = in.readString();
    mShareImagePath = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(mShareTo);
      dest.writeString(mShareURL);
      dest.writeString(mShareTitle);
      dest.writeString(mShareContent);
      dest.writeString(mShareImageUrl);
      dest.writeString(mShareImagePath);
  }
}
