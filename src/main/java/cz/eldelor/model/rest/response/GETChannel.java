/*
 * Holds one TV channel as delivered by the REST API and carries it across Android components as a
 * Parcelable. Channels sort by numeric id. writeToParcel and the private parcel constructor must
 * keep the same nine-field order, with hidden packed as one byte.
 */
package cz.eldelor.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class GETChannel implements Parcelable, Comparable<GETChannel> {
	
	@Expose
	public int id;
	
	@Expose
	public String name;
	
	@Expose
	public String source;
	
	@Expose
	public String epg_logo;
	
	@Expose
	public String timeshift_ident;
	
	@Expose
	public int agerestriction;
	
	@Expose
	public int npvr_overlap_before;
	
	@Expose
	public int npvr_overlap_after;
	
	@Expose
	public boolean hidden;
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Exposes timeshift_ident as the stream identifier; it is not derived from id.
	 */
	public String getStreamId() {
		return timeshift_ident;
	}
	
	public int getId() {
		return id;
	}
	
	@Override
	public int compareTo(GETChannel another) {
		return id == another.id ? 0 : id < another.id ? -1 : 1;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(source);
		dest.writeString(epg_logo);
		dest.writeString(timeshift_ident);
		dest.writeInt(agerestriction);
		dest.writeInt(npvr_overlap_before);
		dest.writeInt(npvr_overlap_after);
		dest.writeByte((byte) (hidden ? 1 : 0));
	}
	
	public static final Parcelable.Creator<GETChannel> CREATOR = new Parcelable.Creator<GETChannel>() {
		@Override
		public final GETChannel createFromParcel(Parcel source) {
			return new GETChannel(source);
		}

		@Override
		public final GETChannel[] newArray(int size) {
			return new GETChannel[size];
		}
	};
	
	private GETChannel(Parcel source) {
		id = source.readInt();
		name = source.readString();
		// The this. prefix is needed here because the Parcel parameter shadows the source field.
		this.source = source.readString();
		this.epg_logo = source.readString();
		this.timeshift_ident = source.readString();
		this.agerestriction = source.readInt();
		this.npvr_overlap_before = source.readInt();
		this.npvr_overlap_after = source.readInt();
		this.hidden = source.readByte() != 0;
	}
	
	public GETChannel() {
	}
	
}
