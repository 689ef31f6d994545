/*
 * Represents a genre with a display name and a system name, parcelable between components, where
 * equality and hashing use only the id. getEmpty builds a placeholder entry with EMPTY_ID and a
 * localized label.
 */
package cz.eldelor.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import cz.eldelor.App;
import cz.eldelor.R;

public class GETGenres implements Parcelable {
	
	/**
	 * Sentinel id for the placeholder genre; every placeholder compares equal because only id is
	 * checked.
	 */
	public static final int EMPTY_ID = -1;

	@Expose
	int id;
	
	@Expose
	String name;
	
	@Expose
	String sysname;
	
	public GETGenres() {
	}
	
	public GETGenres(int id, String name, String sysname) {
		this.id = id;
		this.name = name;
		this.sysname = sysname;
	}
	
	/**
	 * Needs App.getInstance() to be available for the string lookup; sysname is null for this
	 * entry.
	 */
	public static GETGenres getEmpty() {
		return new GETGenres(EMPTY_ID, App.getInstance().getString(R.string.genres_empty), null);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		GETGenres genres = (GETGenres) o;
		
		return id == genres.id;

	}

	@Override
	public int hashCode() {
		return id;
	}
	
	/**
	 * Returns the display name, so string conversion shows the genre label.
	 */
	@Override
	public String toString() {
		return name;
	}
	
	public String getSysname() {
		return sysname;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(sysname);
	}
	
	public static final Parcelable.Creator<GETGenres> CREATOR = new Parcelable.Creator<GETGenres>() {
		@Override
		public final GETGenres createFromParcel(Parcel source) {
			return new GETGenres(source);
		}

		@Override
		public final GETGenres[] newArray(int size) {
			return new GETGenres[size];
		}
	};
	
	private GETGenres(Parcel source) {
		id = source.readInt();
		name = source.readString();
		sysname = source.readString();
	}
	
}
