/*
 * Holds one programme-guide entry with its time span, descriptions, flags and watch progress, and
 * passes it between components as a Parcelable. Helpers derive the duration, the preferred
 * description and a null-safe watched count. The parcel layout written by writeToParcel must match
 * the protected constructor field by field.
 */
package cz.eldelor.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

public class GETEpg implements Parcelable {
	
	@Expose
	public int id;
	
	@Expose
	public String title;
	
	@Expose
	public long start;
	
	@Expose
	public long end;
	
	@Expose
	public int channel_pk;
	
	@Expose
	public String short_desc;
	
	@Expose
	public String long_desc;
	
	@Expose
	public boolean recording;
	
	@Expose
	public boolean notify;
	
	@Expose
	public String cover;
	
	@Expose
	public boolean series;
	
	@Expose
	public Long watched_secs;
	
	@Expose
	public boolean hole;
	
	/**
	 * Uses the same unit as start and end; start 1000 and end 4600 give 3600.
	 */
	public long getLength() {
		return end - start;
	}
	
	/**
	 * Falls back to short_desc when long_desc is null or empty, so the result can still be null.
	 */
	public String getDesc() {
		return TextUtils.isEmpty(long_desc) ? short_desc : long_desc;
	}
	
	public long getStart() {
		return start;
	}
	
	/**
	 * watched_secs is a boxed Long so a missing value stays null; this maps null to 0.
	 */
	public long getWatchedSec() {
		return watched_secs == null ? 0L : watched_secs;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeLong(start);
		dest.writeLong(end);
		dest.writeInt(channel_pk);
		dest.writeString(short_desc);
		dest.writeString(long_desc);
		dest.writeByte((byte) (recording ? 1 : 0));
		dest.writeByte((byte) (notify ? 1 : 0));
		dest.writeString(cover);
		dest.writeByte((byte) (series ? 1 : 0));
		// writeValue writes a type tag so readValue in the constructor can restore null.
		dest.writeValue(watched_secs);
		dest.writeByte((byte) (hole ? 1 : 0));
	}
	
	protected GETEpg(Parcel in) {
		id = in.readInt();
		title = in.readString();
		start = in.readLong();
		end = in.readLong();
		channel_pk = in.readInt();
		short_desc = in.readString();
		long_desc = in.readString();
		recording = in.readByte() != 0;
		notify = in.readByte() != 0;
		cover = in.readString();
		series = in.readByte() != 0;
		watched_secs = (Long) in.readValue(Long.class.getClassLoader());
		hole = in.readByte() != 0;
	}
	
	public GETEpg() {
	}
	
	public static final Creator<GETEpg> CREATOR = new Creator<GETEpg>() {
		@Override
		public final GETEpg createFromParcel(Parcel source) {
			return new GETEpg(source);
		}

		@Override
		public final GETEpg[] newArray(int size) {
			return new GETEpg[size];
		}
	};
	
}
