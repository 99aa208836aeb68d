/*
 * Describes a purchasable product attached to a post: its price, paid state, sales figures and
 * buyer list. It is parcelled so it can travel inside PostInfo. The Parcel constructor must read
 * fields in the same order writeToParcel writes them.
 */
package com.fentera.comi.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentera.comi.data.IUnProguardComi;

import java.util.ArrayList;

/**
 *
 * 产品信息
 */
public class ProductInfo implements IUnProguardComi, Parcelable {
    public String   product_key;
    public int      paid_state;
    public int      price_kubi;
    public int      sold;
    public int      paid_times;
    /** 已付金额 */
    public long     sold_kubi;
    /** 购买者列表 */
    public ArrayList<UserInfo> buyers;

    // 原价格
    public int      org_price;
    public String   discount_desc;

    // 常量
    public static final int STATE_UN_PAID = 0; // 未支付
    public static final int STATE_PAIDED = 1; // 已支付

    /**
     * New products start unpaid until paid_state is set.
     */
    public ProductInfo() {
        paid_state = STATE_UN_PAID;
    }

    /**
     * src must be non-null, because it is dereferenced directly. Scalar fields are copied, but
     * buyers is the same list object, so changes to one product's buyers also appear in the other.
     */
    public ProductInfo(ProductInfo src) {
        product_key     = src.product_key;
        paid_state      = src.paid_state;
        price_kubi      = src.price_kubi;
        sold            = src.sold;
        buyers          = src.buyers;
        paid_times      = src.paid_times;
        sold_kubi       = src.sold_kubi;
        org_price       = src.org_price;
        discount_desc   = src.discount_desc;
    }

    protected ProductInfo(Parcel in) {
        this.product_key        = in.readString();
        this.paid_state         = in.readInt();
        this.price_kubi         = in.readInt();
        this.sold               = in.readInt();
        this.paid_times         = in.readInt();
        this.sold_kubi          = in.readLong();
        // A fresh list is created because readTypedList fills an existing list, building each
        // entry with UserInfo.CREATOR.
        this.buyers             = new ArrayList<>();
        in.readTypedList(this.buyers, UserInfo.CREATOR);
        this.org_price          = in.readInt();
        this.discount_desc      = in.readString();
    }

    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.product_key);
        parcel.writeInt(this.paid_state);
        parcel.writeInt(this.price_kubi);
        parcel.writeInt(this.sold);
        parcel.writeInt(this.paid_times);
        parcel.writeLong(this.sold_kubi);
        // Buyers are written as a typed list, which the constructor reads back with readTypedList
        // at this same position.
        parcel.writeTypedList(this.buyers);
        parcel.writeInt(this.org_price);
        parcel.writeString(this.discount_desc);
    }
}
