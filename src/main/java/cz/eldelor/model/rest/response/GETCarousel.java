/*
 * Describes one carousel entry read from the REST response and passes it between Android
 * components as a Parcelable. It serves the carousel fragment's item contract through getCoverUrl,
 * getLine1, getLine2 and isAgeRestricted. On each getAction call it turns its raw action text into
 * an Action value. writeToParcel and the parcel constructor must write and read the seven fields
 * in the same order.
 */
package cz.eldelor.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import cz.eldelor.fragment.base.BaseCarouselFragment;

public class GETCarousel implements Parcelable, BaseCarouselFragment.CarouselItem {
	
	public enum Action {
		
		PLAY_CHANNEL,
		VOD_DETAIL;
		
		/**
		 * Maps the raw action text to a constant by swapping dashes for underscores and
		 * upper-casing, so "play-channel" becomes PLAY_CHANNEL. Any failure is swallowed and
		 * yields null, including a null value or an unknown name, so callers must handle null.
		 */
		public static Action parse(String value) {
			Action action = null;
			try {
				action = Action.valueOf(value.replaceAll("-", "_").toUpperCase());
			} catch (Exception e) {
			}
			return action;
		}
		
	}
	
	@Expose
	String image;
	
	@Expose
	public String text1;
	
	@Expose
	public String text2;
	
	@Expose
	private String action;
	
	@Expose
	public Integer action_param_vod;
	
	@Expose
	public Integer action_param_channel;
	
	private boolean mAgeRestricted = true;
	
	public GETCarousel() {
		super();
	}
	
	private GETCarousel(Parcel parcel) {
		image = parcel.readString();
		text1 = parcel.readString();
		text2 = parcel.readString();
		action = parcel.readString();
		// readValue pairs with writeValue below and keeps a null Integer null instead of turning
		// it into zero.
		action_param_vod = (Integer) parcel.readValue(Integer.class.getClassLoader());
		action_param_channel = (Integer) parcel.readValue(Integer.class.getClassLoader());
		mAgeRestricted = parcel.readByte() != 0;
	}
	
	/**
	 * Parses on every call rather than caching, so an unrecognised action string gives null each
	 * time.
	 */
	public Action getAction() {
		return Action.parse(action);
	}
	
	@Override
	public boolean isAgeRestricted() {
		return mAgeRestricted;
	}
	
	public void setAgeRestricted(boolean isAgeRestricted) {
		mAgeRestricted = isAgeRestricted;
	}
	
	@Override
	public String getCoverUrl() {
		// Builds the image address by inserting the image name into a fixed base path; a null
		// image is formatted as the text null.
		return String.format("http://media.provider.example//carrousel/%s", image);
	}
	
	@Override
	public String getLine1() {
		return text1;
	}
	
	@Override
	public String getLine2() {
		return text2;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(image);
		dest.writeString(text1);
		dest.writeString(text2);
		dest.writeString(action);
		dest.writeValue(action_param_vod);
		dest.writeValue(action_param_channel);
		dest.writeByte((byte) (mAgeRestricted ? 1 : 0));
	}
	
	public static final Parcelable.Creator<GETCarousel> CREATOR = new Parcelable.Creator<GETCarousel>() {
		@Override
		public final GETCarousel createFromParcel(Parcel source) {
			return new GETCarousel(source);
		}

		@Override
		public final GETCarousel[] newArray(int size) {
			return new GETCarousel[size];
		}
	};
	
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		GETCarousel that = (GETCarousel) o;
		
		if (action != null ? !action.equals(that.action) : that.action != null) return false;
		if (action_param_channel != null ? !action_param_channel.equals(that.action_param_channel) : that.action_param_channel != null)
			return false;
		if (action_param_vod != null ? !action_param_vod.equals(that.action_param_vod) : that.action_param_vod != null)
			return false;
		if (image != null ? !image.equals(that.image) : that.image != null) return false;
		if (text1 != null ? !text1.equals(that.text1) : that.text1 != null) return false;
		if (text2 != null ? !text2.equals(that.text2) : that.text2 != null) return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		int result = image != null ? image.hashCode() : 0;
		result = 31 * result + (text1 != null ? text1.hashCode() : 0);
		result = 31 * result + (text2 != null ? text2.hashCode() : 0);
		result = 31 * result + (action != null ? action.hashCode() : 0);
		result = 31 * result + (action_param_vod != null ? action_param_vod.hashCode() : 0);
		result = 31 * result + (action_param_channel != null ? action_param_channel.hashCode() : 0);
		return result;
	}
	
}
