/*
 * Reports whether a package is installed through GSUtil.isAppInstalled, treats any exception as
 * not installed, and logs the answer under the tag "A".
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galtenor.kxqp.gs.util.GSUtil;

import java.util.ArrayList;

public class InstallChecker {
	private static PackageManager packageManager;
	private static String mName = "A";
	
	public static boolean isInstalled(Context context, String packageTarget){
		// The package manager is fetched once, on the first call, and cached in a static field.
		if (packageManager == null) {
			packageManager = getPackageManager(context);
		}
		boolean installed = false;
		try {
			installed = GSUtil.isAppInstalled(context, packageTarget);
		} catch (Exception e) {
		}
		Log.d(mName, "installed:" + installed);
		return installed;
	}
	
	public static PackageManager getPackageManager(Context context){
		new ArrayList<>();
		return context.getPackageManager();
	}
}
