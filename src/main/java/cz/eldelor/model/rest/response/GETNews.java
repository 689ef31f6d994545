/*
 * Holds one news item, its publication date and text, both kept as received strings, and passes it
 * between components as a Parcelable.
 */
package cz.eldelor.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class GETNews implements Parcelable {
	
	@Expose
	private String pubdate;
	
	@Expose
	private String text;
	
	public GETNews() {
	}
	
	public String getPubdate() {
		return pubdate;
	}
	
	public String getText() {
		return text;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The read order in the private constructor must stay pubdate then text to match these
		// writes.
		dest.writeString(pubdate);
		dest.writeString(text);
	}
	
	public static final Parcelable.Creator<GETNews> CREATOR = new Parcelable.Creator<GETNews>() {
		@Override
		public final GETNews createFromParcel(Parcel source) {
			return new GETNews(source);
		}

		@Override
		public final GETNews[] newArray(int size) {
			return new GETNews[size];
		}
	};
	
	private GETNews(Parcel source) {
		pubdate = source.readString();
		text = source.readString();
	}
	
}
