/*
 * Helpers for detecting the main process and reading the application's manifest meta-data.
 * isMainProcess compares the current process name with the package name. getMetaDataString falls
 * back to getMetaDataValue when a key holds no string.
 */
package com.android.push.core

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.NameNotFoundException
import android.os.Process

object PushUtils {

    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        return context.packageName == getProcessName(context)
    }

    @JvmStatic
    fun getProcessName(context: Context): String {
        // Looks up the current pid among running processes. If it is not found, the result is an
        // empty string, so isMainProcess returns false.
        val pid = Process.myPid()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (am.runningAppProcesses != null) {
            for (info in am.runningAppProcesses) {
                if (info.pid == pid) {
                    return info.processName
                }
            }
        }
        return ""
    }

    @JvmStatic
    fun getMetaDataString(context: Context, name: String, prefix: String = "PUSH-"): String? {
        try {
            val appInfo: ApplicationInfo = context.packageManager
                .getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
            // Removes every occurrence of prefix, so "PUSH-12345" becomes "12345". Integer
            // meta-data is not a string, so getString returns null and the integer lookup runs
            // instead.
            return appInfo.metaData?.let { it.getString(name)?.replace(prefix,"") ?: getMetaDataValue(context, name) }
        } catch (e: NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun getMetaDataValue(context: Context, name: String): String? {
        try {
            val appInfo: ApplicationInfo = context.packageManager
                .getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
            // A stored 0 and a missing key both read as 0, and both yield null.
            val value = appInfo.metaData.getInt(name)
            return if (value != 0) {
                value.toString()
            } else null
        } catch (e: NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

}
