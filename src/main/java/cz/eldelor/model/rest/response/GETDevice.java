/*
 * Describes a registered device from the REST response and maps its type code to a display string
 * resource.
 */
package cz.eldelor.model.rest.response;

import android.support.annotation.StringRes;

import com.google.gson.annotations.Expose;

import cz.eldelor.R;

public class GETDevice {
	
	public static final String DEVICE_TYPE_FIX = "fix";
	public static final String DEVICE_TYPE_MOBILE = "mobile";
	public static final String DEVICE_TYPE_SMART_TV = "smarttv";
	
	@Expose
	public long id;
	
	@Expose
	public String alias;
	
	@Expose
	public String device_type;
	
	@Expose
	public boolean ott_license;
	
	@Expose
	public String sn;
	
	/**
	 * Matches device_type case-sensitively against the three constants, so "smarttv" gives
	 * device_type_smart_tv while "SmartTV" falls to device_type_unknown. device_type must be
	 * non-null, since switching on a null String throws.
	 */
	@StringRes
	public int getDeviceType() {
		@StringRes
		int stringRes;
		switch (device_type) {
			case DEVICE_TYPE_FIX:
				stringRes = R.string.device_type_fix;
				break;
			case DEVICE_TYPE_MOBILE:
				stringRes = R.string.device_type_mobile;
				break;
			case DEVICE_TYPE_SMART_TV:
				stringRes = R.string.device_type_smart_tv;
				break;
			default:
				stringRes = R.string.device_type_unknown;
				break;
		}
		return stringRes;
	}
	
}
