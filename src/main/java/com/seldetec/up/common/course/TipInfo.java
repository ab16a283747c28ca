/*
 * Extends RouteData with a tip's images, jump type, duration and jump details, all read from JSON.
 * JumpParameter is Parcelable, so its four strings can travel in a Parcel, and two flags decide
 * whether the tip may be shown.
 */
package com.seldetec.up.common.course;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.seldetec.common.interceptor.RouteData;
import com.seldetec.common.util.UrlHelper;

import org.json.JSONObject;

public class TipInfo extends RouteData {
		public String tipsPic;
		public String dialogBg;
		public String jumpType;
		public int duration;
		public JumpParameter jumpParameter;
		/**
		 * Both flags start false, so canShowTip stays false until callers set each of them.
		 */
		public boolean tipShown = false;
		public boolean tipReady = false;

		public TipInfo(Context context, JSONObject jsonObject) {
			super(jsonObject);
			if (jsonObject != null) {
				this.tipsPic = UrlHelper.toHttps(jsonObject.optString("tipsPic"));
				this.dialogBg = UrlHelper.toHttps(jsonObject.optString("dialogBg"));
				this.jumpType = jsonObject.optString("jumpType");
				this.duration = jsonObject.optInt("duration");
				// Built even when "jumpParameter" is absent, so callers get an object with null
				// fields rather than a null reference.
				this.jumpParameter = new JumpParameter(jsonObject.optJSONObject("jumpParameter"));
			}
		}

		public static class JumpParameter implements Parcelable {
			public String lessonId;
			public String duration;
			public String pic;
			public String calorie;

			public JumpParameter(JSONObject jsonObject) {
				if (jsonObject != null) {
					lessonId = jsonObject.optString("lessonId");
					duration = jsonObject.optString("duration");
					pic = jsonObject.optString("pic");
					calorie = jsonObject.optString("calorie");
				}
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// The write order must match the read order in the Parcel constructor, because a
				// Parcel is read back in sequence.
				dest.writeString(this.lessonId);
				dest.writeString(this.duration);
				dest.writeString(this.pic);
				dest.writeString(this.calorie);
			}

			protected JumpParameter(Parcel in) {
				this.lessonId = in.readString();
				this.duration = in.readString();
				this.pic = in.readString();
				this.calorie = in.readString();
			}

			/**
			 * Android looks up this static CREATOR field to rebuild instances from a Parcel.
			 */
			public static final Parcelable.Creator<JumpParameter> CREATOR = new Parcelable
					.Creator<JumpParameter>() {
				@Override
				public JumpParameter createFromParcel(Parcel source) {
					return new JumpParameter(source);
				}

				@Override
				public JumpParameter[] newArray(int size) {
					return new JumpParameter[size];
				}
			};
		}

		public boolean canShowTip() {
			return tipReady && tipShown;
		}
	}
