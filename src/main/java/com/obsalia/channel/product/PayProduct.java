package com.obsalia.channel.product;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 产品模型
 *
 */
public class PayProduct implements Parcelable {

    public String productId;
    public double price;
    public String content;
    public String pic;
    // 兜底图
    public String picBackup;
    public int type;
    public String tips;
    public String tipsIcon;
    public boolean enabled;

    public PayProduct() {
    }

    /**
     * Missing keys fall back to org.json defaults: empty strings, 0 for type and NaN for price. A
     * null object leaves every field at its Java default.
     */
    public PayProduct(JSONObject obj) {
        if (obj != null) {
            productId = obj.optString("product_id");
            price = obj.optDouble("price");
            type = obj.optInt("type");
            pic = obj.optString("pic");
            // picBackup starts as the same URL as pic, so a fallback picture exists whenever pic
            // does.
            picBackup = pic;
            content = obj.optString("content");
            tips = obj.optString("tips");
            tipsIcon = obj.optString("tips_icon");
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing the order on one side
     * only shifts every field after the change.
     */
    private PayProduct(Parcel parcel) {
        productId = parcel.readString();
        price = parcel.readDouble();
        content = parcel.readString();
        pic = parcel.readString();
        picBackup = parcel.readString();
        type = parcel.readInt();
        tips = parcel.readString();
        tipsIcon = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(productId);
        dest.writeDouble(price);
        dest.writeString(content);
        dest.writeString(pic);
        dest.writeString(picBackup);
        dest.writeInt(type);
        dest.writeString(tips);
        dest.writeString(tipsIcon);
    }

    public static final Parcelable.Creator<PayProduct> CREATOR
            = new Parcelable.Creator<PayProduct>() {
        @Override
        public PayProduct createFromParcel(Parcel parcel) {
            return new PayProduct(parcel);
        }

        @Override
        public PayProduct[] newArray(int size) {
            return new PayProduct[size];
        }
    };
}
