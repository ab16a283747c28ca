/*
 * Describes one media element of a lesson action, built from JSON together with the index of the
 * action it belongs to, and passed between components as a Parcelable. copy makes a shallow clone
 * for each repeat, and isValid tells whether the element has a type and url worth fetching.
 * startTime is not read from JSON and is only carried by copies and parcels.
 */
package com.seldetec.common.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.seldetec.common.util.UrlHelper;

import org.json.JSONObject;

/**
 * One media element of a lesson action: a video clip or an audio cue, with its download url and
 * md5, how often it repeats and where it falls within the action.
 */
public class YogaActionAudio implements Parcelable, Cloneable {
    public String type;
    public String url;
    public String md5;
    public String name;
    public String source;
    public int count;
    public int actionIndex;
    public long duration;
    public long interval;
    public long offset;
    public long startTime;

    public YogaActionAudio(JSONObject json, int actionIndex) {
        // actionIndex is set before the null check, so even a null object yields an element tied
        // to its action. isValid is false for such an element because type and url stay null.
        this.actionIndex = actionIndex;
        if (json == null) {
            return;
        }
        type = json.optString("type");
        url = UrlHelper.toHttps(json.optString("url"));
        md5 = json.optString("md5");
        name = json.optString("name");
        // source starts out equal to the converted url.
        source = url;
        // A missing count defaults to 1, so an element plays once unless the JSON says otherwise.
        count = json.optInt("count", 1);
        duration = json.optLong("duration");
        interval = json.optLong("interval");
        offset = json.optLong("offset");
    }

    /** A copy of this element, for one of its repeats. */
    public YogaActionAudio copy() {
        try {
            // Object.clone copies the fields shallowly, which is enough here because every field
            // is a primitive or an immutable String. The class implements Cloneable, so the catch
            // cannot run.
            return (YogaActionAudio) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** An audio or video element with a url to fetch. */
    public boolean isValid() {
        return ("audio".equals(type) || "video".equals(type)) && url != null && !url.isEmpty();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, including actionIndex and
     * startTime.
     */
    protected YogaActionAudio(Parcel in) {
        type = in.readString();
        url = in.readString();
        md5 = in.readString();
        name = in.readString();
        source = in.readString();
        count = in.readInt();
        actionIndex = in.readInt();
        duration = in.readLong();
        interval = in.readLong();
        offset = in.readLong();
        startTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(md5);
        dest.writeString(name);
        dest.writeString(source);
        dest.writeInt(count);
        dest.writeInt(actionIndex);
        dest.writeLong(duration);
        dest.writeLong(interval);
        dest.writeLong(offset);
        dest.writeLong(startTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<YogaActionAudio> CREATOR = new Creator<YogaActionAudio>() {
        @Override
        public YogaActionAudio createFromParcel(Parcel in) {
            return new YogaActionAudio(in);
        }

        @Override
        public YogaActionAudio[] newArray(int size) {
            return new YogaActionAudio[size];
        }
    };
}
