/*
 * Holds a location with its current weather reading from the REST response, plus a day name set
 * locally, and carries both across components as a Parcelable. All nine parcel fields are written
 * and read in the same order, including the non-annotated dayName.
 */
package cz.eldelor.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class GETLocationInfo implements Parcelable {
	
	@Expose
	public int id;
	
	@Expose
	public String name;
	
	@Expose
	public int woeid;
	
	@Expose
	public String code;
	
	@Expose
	public int weather_condition;
	
	@Expose
	public String weather_condition_icon_image;
	
	@Expose
	public int weather_temp;
	
	/**
	 * Private with no getter in this class; its only use here is in parcelling.
	 */
	@Expose
	private String weather_update;
	
	String dayName;
	
	public String getDayName() {
		return dayName;
	}
	
	public void setDayName(String dayName) {
		this.dayName = dayName;
	}
	
	public GETLocationInfo() {
	}
	
	public int getWeatherTemp() {
		return weather_temp;
	}
	
	public String getLocation() {
		return name;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(woeid);
		dest.writeString(code);
		dest.writeInt(weather_condition);
		dest.writeString(weather_condition_icon_image);
		dest.writeInt(weather_temp);
		dest.writeString(weather_update);
		// dayName is written last, so the constructor must read it last.
		dest.writeString(dayName);
	}
	
	public static final Parcelable.Creator<GETLocationInfo> CREATOR = new Parcelable.Creator<GETLocationInfo>() {
		@Override
		public final GETLocationInfo createFromParcel(Parcel source) {
			return new GETLocationInfo(source);
		}

		@Override
		public final GETLocationInfo[] newArray(int size) {
			return new GETLocationInfo[size];
		}
	};
	
	private GETLocationInfo(Parcel source) {
		id = source.readInt();
		name = source.readString();
		woeid = source.readInt();
		code = source.readString();
		weather_condition = source.readInt();
		weather_condition_icon_image = source.readString();
		weather_temp = source.readInt();
		weather_update = source.readString();
		dayName = source.readString();
	}
	
}
