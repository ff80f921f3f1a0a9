/*
 * Reads the app's own manifest meta-data to tell whether this build belongs to the dev channel.
 */
package com.selsara.merchant.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtil {

	/** true when the application meta-data CHANNEL is "dev" */
	public static boolean isDevChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData != null && "dev".equals(info.metaData.getString("CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			// A package name that cannot be found counts as not dev.
			return false;
		}
	}
}
