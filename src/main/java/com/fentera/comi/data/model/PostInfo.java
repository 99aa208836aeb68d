/*
 * Holds one community post as received from and sent to the server: its type, owning comic, league
 * or circle, rich content blocks, counters and optional pay and reward products. PostRich is one
 * text or image block of the body, and PostsSendInfo carries the fields sent when publishing a
 * post. The post and its blocks are Parcelable so they can cross Android component boundaries;
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order. deepCopy
 * copies field by field, rebuilding the rich blocks and products as new objects.
 */
package com.fentera.comi.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PostInfo
 */
public class PostInfo implements IUnProguardComi, Parcelable {
    /**
     * Post type values; isUseableSendInfo decides which target ID each of them needs before a post
     * can be sent.
     */
    public static final String POST_TYPE_LEAGUE             = "league";
    public static final String POST_TYPE_COMIC              = "comic";
    public static final String POST_TYPE_BET                = "bet";
    public static final String POST_TYPE_ANIME              = "anime";
    public static final String POST_TYPE_IRRIGATION              = "irrigation";

    /**
     * Values of PostRich.content_type that separate text blocks from image blocks; PostReplyInfo
     * filters on them.
     */
    public static final String POST_RICH_TEXT               = "text";
    public static final String POST_RICH_IMG                = "img";

    public static final String POST_HONOR_EXTRACT           = "extract"; // 精

    /**
     * Include values naming which set of posts a list request covers.
     */
    public static final String INCLUDE_USER                 = "user";
    public static final String INCLUDE_COMMUNITY            = "community";
    public static final String INCLUDE_OFFICAL              = "offical";
    public static final String INCLUDE_HOT                  = "hot";
    public static final String INCLUDE_SEND                 = "send";
    public static final String INCLUDE_COMIC                = "comic";
    public static final String INCLUDE_LEAGUE               = "league";
    public static final String INCLUDE_BET                  = "bet";
    public static final String INCLUDE_ANIME                = "anime";
    public static final String INCLUDE_DISCUSS              = "discuss";
    public static final String INCLUDE_IRRIGATION           = "irrigation";
    public static final String INCLUDE_FINEPIC              = "finepic_area"; // 首页精图tab区域帖子参数
    public static final String INCLUDE_USER_SEND            = "user_send"; // 获取用户发的帖子

    /**
     * Values for PostRich.is_charge; new blocks start at CONTENT_FREE.
     */
    public static int CONTENT_FREE = 0; // 内容收费标志 0免费,1收费
    public static int CONTENT_NOT_FREE = 1;
    public static String MINE_GIF = "image/gif";

    public long         post_id;
    public String       post_type;
    public String       ccid;
    public long         comic_id;
    public String       comic_title;
    public String       comic_subtitle;
    public String       comic_poster;
    public int          reply_count;
    public int          praise;
    public int          praise_count;
    public long         update_time;
    public long         league_id;
    public long         post_time;
    public String       post_title;
    public String       honor;
    /**
     * Ordered content blocks of the post; a null list is treated as empty by getRichText and
     * isIntectInfo.
     */
    public ArrayList<PostRich>   post_rich;

    /**
     * Pay product for the post; isPaidOrFree treats null as a free post.
     */
    public ProductInfo product_info;
    public boolean      is_paid;

    // 帖子所属的圈子id
    public long anime_id;

    // 悬赏
    public ProductInfo reward_info;

    public String bg_image;

    public PostInfo() {
        is_paid = false;
    }

    public static class PostRich implements IUnProguardComi, Parcelable {
        public String   content_type;
        public String   text;
        public String   img_url;
        public int      img_width;
        public int      img_height;
        public String   mime;
        public int      is_charge;

        public PostRich() {
            is_charge = CONTENT_FREE; // 默认免费
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; the default is_charge is
         * overwritten by the parcelled value.
         */
        protected PostRich(Parcel in) {
            is_charge = CONTENT_FREE;
            this.content_type       = in.readString();
            this.text               = in.readString();
            this.img_url            = in.readString();
            this.img_width          = in.readInt();
            this.img_height         = in.readInt();
            this.mime               = in.readString();
            this.is_charge          = in.readInt();
        }

        /**
         * Copy constructor used by deepCopy; a null source leaves an empty free block.
         */
        public PostRich(PostRich src) {
            is_charge = CONTENT_FREE;
            if (src != null) {
                this.content_type   =   src.content_type;
                this.text           =   src.text;
                this.img_url        =   src.img_url;
                this.img_width      =   src.img_width;
                this.img_height     =   src.img_height;
                this.mime           =   src.mime;
                this.is_charge      =   src.is_charge;
            }
        }

        /**
         * 是否为长图
         */
        public boolean isLongImage() {
            // A block counts as long when width divided by height is under 0.33. For example, 300
            // by 1000 gives 0.3 and returns true. Sizes of zero or below return false before any
            // division.
            return  img_width > 0 && img_height > 0 &&
                    ((float)img_width / (float)img_height < 0.33f);
        }

        public static final Creator<PostRich> CREATOR = new Creator<PostRich>() {
            @Override
            public PostRich createFromParcel(Parcel in) {
                return new PostRich(in);
            }

            @Override
            public PostRich[] newArray(int size) {
                return new PostRich[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.content_type);
            parcel.writeString(this.text);
            parcel.writeString(this.img_url);
            parcel.writeInt(this.img_width);
            parcel.writeInt(this.img_height);
            parcel.writeString(this.mime);
            parcel.writeInt(this.is_charge);
        }
    }

    /**
     * 发送帖子信息对象
     */
    public static class PostsSendInfo implements IUnProguardComi {
        public String       ccid;
        public String       ccpwd;
        public String       post_type;
        public List<PostInfo.PostRich> post_rich;
        public String       post_title;
        public long         comic_id;
        public long         league_id;
        public int          operate_type;
        public long         post_id;

        public ProductInfo  product_info;

        // 要加入的圈子id
        public long         anime_id;
    }

    /**
     * 是否为完整的帖子信息
     */
    public boolean isIntectInfo() {
        // Because && binds tighter than ||, the post is complete either when it has a non-zero ID
        // and a non-empty title, or when it has at least one rich block regardless of ID.
        return this.post_id != 0 && !TextTool.isEmpty(post_title) || post_rich != null && post_rich.size() > 0;
    }

    /**
     * 获取第一条非空的富文本文字
     */
    public String getRichText() {

        // Returns the text of the first block whose text is non-empty, checking blocks of any
        // content type; returns null when there is none.
        if (post_rich != null) {
            for (PostRich rich : post_rich) {
                if (!TextTool.isEmpty(rich.text)) {
                    return rich.text;
                }
            }
        }

        return null;
    }

    /**
     * 是否为精帖
     */
    public boolean isExtract() {
        return BaseData.isExtract(honor);
    }

    /**
     * 判断发送信息合法性
     */
    public static boolean isUseableSendInfo(String post_type, long comic_id, long league_id, long anime_id) {
        // The type must be non-empty and must match a target together with its ID. League and bet
        // need league_id, comic needs comic_id and anime needs anime_id. Irrigation, and any type
        // starting with topic, need no ID. For example, comic with comic_id 0 fails.
        return !(TextTool.isEmpty(post_type)) && (TextTool.isSame(post_type, POST_TYPE_LEAGUE) && league_id != 0 ||
                TextTool.isSame(post_type, POST_TYPE_COMIC)         && comic_id != 0  ||
                TextTool.isSame(post_type, POST_TYPE_BET)           && league_id != 0 ||
                TextTool.isSame(post_type, POST_TYPE_ANIME) && anime_id != 0 ||
                post_type.startsWith("topic") ||
                TextTool.isSame(post_type, POST_TYPE_IRRIGATION));
    }


    /**
     * 是否已经支付或免费
     */
    public boolean isPaidOrFree() {
        // A null product means no charge; otherwise only STATE_PAIDED counts as paid.
        return  product_info == null || product_info.paid_state == ProductInfo.STATE_PAIDED;
    }

    /**
     * Reads mirror writeToParcel field for field; a new field has to take the same position on
     * both sides, or every later field is misread.
     */
    protected PostInfo(Parcel in) {
        is_paid = false;
        this.post_id        = in.readLong();
        this.post_type      = in.readString();
        this.ccid           = in.readString();
        this.comic_id       = in.readLong();
        this.comic_title    = in.readString();
        this.comic_subtitle = in.readString();
        this.comic_poster   = in.readString();
        this.reply_count    = in.readInt();
        this.praise         = in.readInt();
        this.praise_count   = in.readInt();
        this.update_time    = in.readLong();
        this.league_id      = in.readLong();
        this.post_time      = in.readLong();
        this.post_title     = in.readString();
        this.honor          = in.readString();
        // The rich list is read with PostInfo's class loader, which also loads the nested PostRich
        // objects written by writeList.
        this.post_rich      = in.readArrayList(PostInfo.class.getClassLoader());
        // Null products survive the round trip, since writeParcelable and readParcelable both
        // carry null.
        this.product_info   = in.readParcelable(ProductInfo.class.getClassLoader());
        // The boolean travels as an int, with 1 meaning true.
        this.is_paid        = in.readInt() != 0;
        this.anime_id      = in.readLong();
        this.reward_info   = in.readParcelable(ProductInfo.class.getClassLoader());
        this.bg_image = in.readString();
    }

    public static final Creator<PostInfo> CREATOR = new Creator<PostInfo>() {
        @Override
        public PostInfo createFromParcel(Parcel in) {
            return new PostInfo(in);
        }

        @Override
        public PostInfo[] newArray(int size) {
            return new PostInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the contract the Parcel constructor reads back.
        parcel.writeLong(this.post_id);
        parcel.writeString(this.post_type);
        parcel.writeString(this.ccid);
        parcel.writeLong(this.comic_id);
        parcel.writeString(this.comic_title);
        parcel.writeString(this.comic_subtitle);
        parcel.writeString(this.comic_poster);
        parcel.writeInt(this.reply_count);
        parcel.writeInt(this.praise);
        parcel.writeInt(this.praise_count);
        parcel.writeLong(this.update_time);
        parcel.writeLong(this.league_id);
        parcel.writeLong(this.post_time);
        parcel.writeString(this.post_title);
        parcel.writeString(this.honor);
        parcel.writeList(this.post_rich);
        parcel.writeParcelable(this.product_info, i);
        parcel.writeInt(this.is_paid ? 1 : 0);
        parcel.writeLong(this.anime_id);
        parcel.writeParcelable(this.reward_info, i);
        parcel.writeString(this.bg_image);
    }

    /**
     * 深拷贝帖子信息对象
     */
    public void deepCopy(PostInfo src) {
        // A null source leaves this object unchanged. Strings and primitives are copied directly.
        if (src != null) {
            this.post_id        = src.post_id;
            this.post_type      = src.post_type;
            this.ccid           = src.ccid;
            this.comic_id       = src.comic_id;
            this.comic_title    = src.comic_title;
            this.comic_subtitle = src.comic_subtitle;
            this.comic_poster   = src.comic_poster;
            this.reply_count    = src.reply_count;
            this.praise         = src.praise;
            this.praise_count   = src.praise_count;
            this.update_time    = src.update_time;
            this.league_id      = src.league_id;
            this.post_time      = src.post_time;
            this.post_title     = src.post_title;
            this.honor          = src.honor;
            // Each block is rebuilt with the copy constructor, so edits to the copy do not touch
            // the source's blocks. When the source list is null, this object keeps its existing
            // list.
            if (src.post_rich != null) {
                this.post_rich = new ArrayList<>();
                for (PostInfo.PostRich postRich : src.post_rich) {
                    this.post_rich.add(new PostInfo.PostRich(postRich));
                }
            }
            // ProductInfo's copy constructor gives a new object, but it shares the buyers list
            // with the source. A null source product keeps the current value here, and reward_info
            // below is handled the same way.
            if (src.product_info != null) {
                this.product_info = new ProductInfo(src.product_info);
            }

            this.is_paid        = src.is_paid;

            // 设置帖子的圈子对象
            this.anime_id = src.anime_id;

            if (src.reward_info != null) {
                this.reward_info = new ProductInfo(src.reward_info);
            }

            this.bg_image = src.bg_image;
        }
    }
}
