/*
 * Provides display-style settings. getDisplayStyle reads "defDisplayStyle" from the global_config
 * preferences on first use and caches it in a static field. The other queries return fixed values
 * without reading anything.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

public class DisplayStyleConfig {

	/**
	 * -1 means not loaded yet. A missing preference also yields -1, so the preferences are read
	 * again on the next call.
	 */
	public static int displayStyle = -1;

	public static int getDisplayStyle(Context context){
		// With a null context and nothing cached, the result is -1.
		if(displayStyle == -1 && context != null){
			Context mAppContext = ActivityUtils.getAppContext(context);
			SharedPreferences sharedPreferences = mAppContext.getSharedPreferences("global_config", Context.MODE_PRIVATE);
			displayStyle = sharedPreferences.getInt("defDisplayStyle", -1);
		}
		return displayStyle;
	}

	public static boolean isCompactMode(Context context){return false;}

	public static boolean isNewStyleEnabled(Context context) {return true;}

	public static int getDefaultDisplayMode(Context context) {return 0;}

	public static int getFallbackDisplayMode(Context context) {return 0;}
}
