/*
 * Carries a photo's id and url between components as a Parcelable. writeToParcel writes the id,
 * then the url, and CREATOR reads them back in that same order, so the two must change together.
 */
package com.renvimex.cloudcourse.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of the photo browser: its id and its url.
 */
public class MyPhoto implements Parcelable {
	private String id;
	private String url;

	public MyPhoto(String id, String url) {
		this.id = id;
		this.url = url;
	}

	/**
	 * Copy constructor; the copy refers to the same two String values.
	 */
	public MyPhoto(MyPhoto photo) {
		this(photo.id, photo.url);
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<MyPhoto> CREATOR = new Parcelable.Creator<MyPhoto>() {
		@Override
		public MyPhoto createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first string read becomes the id and
			// the second the url, matching writeToParcel.
			return new MyPhoto(source.readString(), source.readString());
		}

		@Override
		public MyPhoto[] newArray(int size) {
			return new MyPhoto[size];
		}
	};
}
