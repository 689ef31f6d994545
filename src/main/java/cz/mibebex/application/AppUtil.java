/*
 * Reads the app's own version name from the package manager, and returns null if the lookup
 * throws.
 */
package cz.mibebex.application;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppUtil {
	
	public static String getVersionName(final Context context) { 
		String versionName = null;
		try { 
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);		    
			versionName = packageInfo.versionName;
		} catch (Exception e) {}
		return versionName;
	}

}
