/*
 * Returns the installed package's versionName, or "" when the package manager cannot find this
 * package.
 */
package com.dalrerio.library;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed build's versionName; its first digit picks the device build.
 */
public class GetVersion {

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
