/*
 * Small view helpers for the video screens: enabling or disabling an image with a grey-out tint,
 * showing a view's content description as a toast, and formatting a time range and a
 * remaining/total pair as text.
 */
package cz.eldelor.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cz.eldelor.App;
import cz.eldelor.R;

public class VideoScreensUtils {

	public static void setScreenEnabled(ImageView view, boolean enabled) {
		view.setEnabled(enabled);
		if(enabled) {
			// Enabled views lose the tint, and disabled ones get the disabled color as a color
			// filter.
			view.setColorFilter(null);
		} else {
			view.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.video_screen_disabled));
		}
	}

	/**
	 * Returns whether a toast was shown. A view with no content description shows nothing and
	 * returns false.
	 */
	public static boolean showContentDescription(Context context, View view) {
		boolean ok = false;
		if(!TextUtils.isEmpty(view.getContentDescription())) {
			Toast.makeText(context, view.getContentDescription(), Toast.LENGTH_SHORT).show();
			ok = true;
		}
		return ok;
	}

	public static String formatRange(long startMillis, long endMillis) {
		// Uses local clock times, for example "9:00 - 10:30".
		return String.format("%s - %s", Utils.formatShortTime(startMillis), Utils.formatShortTime(endMillis));
	}

	public static String formatRemaining(long remainingPosition, long duration) {
		// Both values are millisecond durations in UTC elapsed form, for example "-00:12:30 |
		// 01:30:00".
		return String.format("-%s | %s", Utils.formatTime(remainingPosition), Utils.formatTime(duration));
	}

}
