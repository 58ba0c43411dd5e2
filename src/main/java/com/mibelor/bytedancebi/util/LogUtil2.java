/*
 * Sends debug and error messages to the Android log only while one shared static flag is true; a
 * null message is logged as the text "null".
 */
package com.mibelor.bytedancebi.util;

import android.util.Log;

/**
 *@function 日志打印工具类
 */
public class LogUtil2 {
    /**
     * Starts false, so AppLog's logger in BiManager, which writes through logDebug, stays silent
     * until this is set.
     */
    public static boolean enabled;

    public static void logDebug(String tag ,String s){
       if(enabled){
           if(s==null){
               s = "null";
           }
           Log.d(tag,s);
       }
    }

    public static void logError(String tag, String s) {
        if(enabled){
            if(s==null){
                s = "null";
            }
            Log.e(tag,s);
        }
    }
}
