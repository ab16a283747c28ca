/*
 * Holds one recommended lesson read from a JSON object and passes it between components as a
 * Parcelable. The JSON constructor fills each field from its key, with org.json defaults for
 * missing keys. The Parcel constructor and writeToParcel must keep the same field order, so a
 * field added to one must be added to the other at the same position.
 */
package com.seldetec.common.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.seldetec.common.util.UrlHelper;

import org.json.JSONObject;

/**
 * A lesson recommended at the pause or the end of a course, as both players show it.
 */
public class RecommendLesson implements Parcelable {
    public int id;
    public int type;
    public int accessType;
    public String name;
    public String title;
    public String cover;
    public String imageUrl;
    public String calorie;
    public String openFrom;
    public String duration;
    public boolean locked;
    public boolean vip;

    /**
     * A null object leaves every field at its Java default: 0, null and false. Missing keys give
     * 0, false or an empty string, so the two cases differ for the string fields.
     */
    public RecommendLesson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        type = json.optInt("type");
        accessType = json.optInt("access_type");
        name = json.optString("name");
        title = json.optString("title");
        // Both picture urls go through UrlHelper.toHttps before they are stored, so parcelled
        // copies carry the converted form.
        cover = UrlHelper.toHttps(json.optString("cover"));
        imageUrl = UrlHelper.toHttps(json.optString("image"));
        calorie = json.optString("calorie");
        openFrom = json.optString("open_from");
        duration = json.optString("duration");
        locked = json.optBoolean("locked");
        vip = json.optBoolean("vip");
    }

    protected RecommendLesson(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        accessType = in.readInt();
        name = in.readString();
        title = in.readString();
        cover = in.readString();
        imageUrl = in.readString();
        calorie = in.readString();
        openFrom = in.readString();
        duration = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false, matching writeToParcel.
        locked = in.readByte() != 0;
        vip = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(accessType);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(imageUrl);
        dest.writeString(calorie);
        dest.writeString(openFrom);
        dest.writeString(duration);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (vip ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendLesson> CREATOR = new Creator<RecommendLesson>() {
        @Override
        public RecommendLesson createFromParcel(Parcel in) {
            return new RecommendLesson(in);
        }

        @Override
        public RecommendLesson[] newArray(int size) {
            return new RecommendLesson[size];
        }
    };
}
