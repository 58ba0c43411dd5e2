/*
 * Writes debug lines to the Android log only while the static enabled flag is true, logging null
 * as the text "null".
 */
package com.mibelor.bytedancebi.util;

import android.util.Log;

public class DebugLog {
    public static boolean enabled;

    public static void logDebug(String tag ,String s){
       if(enabled){
           if(s==null){
               s = "null";
           }
           Log.d(tag,s);
       }
    }
}
