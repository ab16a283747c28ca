/*
 * Holds one purchasable product, built either from a server JSON object or rebuilt from a Parcel
 * so it can move between Android components. The JSON constructor fills every field except
 * enabled. The Parcel constructor and writeToParcel move all twelve fields in one fixed order, and
 * that order must stay identical on both sides or fields will be read into the wrong slots.
 */
package com.obsalia.channel.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 产品模型
 *
 */
public class PayProduct implements Parcelable {

    public String id;
    public String name;
    public double price;
    public String content;
    public String normalImage;
    public String focusedImage;
    // 兜底图
    public String picBackup;
    public int type;
    public String bottomTip;
    public String bottomTipImage;
    public boolean isUpgrade;
    /**
     * Not read from JSON, so it stays false until assigned elsewhere; it is still carried through
     * the Parcel.
     */
    public boolean enabled;

    public PayProduct() {
    }

    public PayProduct(JSONObject obj) {
        // A null object leaves every field at its Java default. With org.json opt calls, a missing
        // key gives an empty string for text fields, 0 for type, false for upgrade and NaN for
        // price.
        if (obj != null) {
            id = obj.optString("product_id");
            name = obj.optString("name");
            price = obj.optDouble("price");
            type = obj.optInt("type");
            normalImage = obj.optString("pic");
            focusedImage = obj.optString("pic_focus");
            // The fallback image starts as a copy of the normal image URL.
            picBackup = normalImage;
            content = obj.optString("content");
            bottomTip = obj.optString("tips");
            bottomTipImage = obj.optString("tips_icon");
            isUpgrade = obj.optBoolean("upgrade");
        }
    }

    private PayProduct(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        price = parcel.readDouble();
        content = parcel.readString();
        normalImage = parcel.readString();
        focusedImage = parcel.readString();
        picBackup = parcel.readString();
        type = parcel.readInt();
        bottomTip = parcel.readString();
        bottomTipImage = parcel.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false, matching writeToParcel.
        isUpgrade = parcel.readByte() != 0;
        enabled = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeString(content);
        dest.writeString(normalImage);
        dest.writeString(focusedImage);
        dest.writeString(picBackup);
        dest.writeInt(type);
        dest.writeString(bottomTip);
        dest.writeString(bottomTipImage);
        dest.writeByte((byte) (isUpgrade ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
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
