/*
 * Tells which package and channel the app runs as. It compares the application's package name
 * against three fixed names, and compares AppVersion's channel fields against fixed numbers.
 * Callers share one instance from getInstance, whose context comes from AppContext when it is
 * created.
 */
package com.galtenor.kxqp.gs.helper

import android.content.Context
import com.galtenor.kxqp.gs.util.AppVersion
import com.zero.support.core.AppContext

class PackageChecker : VivoChannelHelper() {
    private val splayPackage = "com.mibelor.splay"
    private val liteplayPackage = "com.mibelor.liteplay"
    private val funPlayPackage = "com.penghui.funplay"

    private val enabledFlag : Boolean = true

    val context : Context = AppContext.getApplication()
    var isInitialized = false
        private set

    /**
     * Returns false whenever enabledFlag is off. Otherwise it checks the application's package
     * name.
     */
    fun isFunPlayRuntime(): Boolean {
        if (!enabledFlag) return false
        val isFunPlay : Boolean = isFunPlayPackage(AppContext.getApplication())
        return isFunPlay
    }

    /**
     * isMainVersion and isAltVersion differ only in which sub-channel field they compare.
     */
    fun isMainVersion(): Boolean = AppVersion.mainChannel == 610036 && AppVersion.subChannel == 52

    fun isAltVersion(): Boolean = AppVersion.mainChannel == 610036 && AppVersion.altSubChannel == 52


    fun isKnownPackage(context: Context): Boolean {
        return context.packageName == splayPackage ||
                context.packageName == liteplayPackage ||
                context.packageName == funPlayPackage
    }

    /**
     * Running under one of the rebranded package names, whose texts show their own app name.
     */
    fun isRebrandedApp(): Boolean = isKnownPackage(context)

    fun isFunPlayPackage(context: Context): Boolean {
        return context.packageName == funPlayPackage
    }

    companion object {
        /**
         * Created eagerly when the companion loads, so AppContext must already hold the
         * application by then.
         */
        private val instance = PackageChecker()

        @JvmStatic
        fun getInstance() : PackageChecker {
            return instance
        }
    }
}
