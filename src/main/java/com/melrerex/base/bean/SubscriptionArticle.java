/*
 * Holds one subscription article, filled by Gson from the JSON keys on each field and passed
 * between components as a Parcelable, which the Parcel constructor and writeToParcel handle field
 * by field.
 */
package com.melrerex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An article of a subscription account, as a chat message carries it.
 */
public class SubscriptionArticle implements Parcelable {
	@SerializedName("id")
	private long id;
	@SerializedName("text")
	private String text;
	@SerializedName("time")
	private long time;
	@SerializedName("image_url")
	private String imageUrl;
	@SerializedName("url")
	private String url;
	@SerializedName("official")
	private boolean official;

	public SubscriptionArticle() {
	}

	protected SubscriptionArticle(Parcel in) {
		id = in.readLong();
		text = in.readString();
		time = in.readLong();
		imageUrl = in.readString();
		url = in.readString();
		// The boolean travels as one byte, and any nonzero byte reads back as true.
		official = in.readByte() != 0;
	}

	public static final Creator<SubscriptionArticle> CREATOR = new Creator<SubscriptionArticle>() {
		@Override
		public SubscriptionArticle createFromParcel(Parcel in) {
			return new SubscriptionArticle(in);
		}

		@Override
		public SubscriptionArticle[] newArray(int size) {
			return new SubscriptionArticle[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor's read order exactly; changing either
		// side alone misreads every field after the change.
		dest.writeLong(id);
		dest.writeString(text);
		dest.writeLong(time);
		dest.writeString(imageUrl);
		dest.writeString(url);
		dest.writeByte((byte) (official ? 1 : 0));
	}

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public long getTime() {
		return time;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public boolean isOfficial() {
		return official;
	}
}
