/*
 * Collects the packages waiting to be imported and asks SmtServService in this app to import them.
 * importWaitingGames only queues sendAddAppsIntent on ThreadPool.serial, which does the work.
 */
package com.galtenor.kxqp.gs.ui.home.helper

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import com.galtenor.kxqp.gs.bean.ImportParams
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.GameTypeHelper
import com.galtenor.kxqp.gs.util.LogUtil2
import com.zero.support.core.AppContext
import kotlin.jvm.JvmStatic

/**
 * 在串行线程池中把等待导入的游戏交给 SmtServService 导入。
 */
object WaitingGameImporter {
    @JvmStatic
    fun importWaitingGames() {
        ThreadPool.serial { sendAddAppsIntent() }
    }

    private fun sendAddAppsIntent() {
        // Without an application or with an empty list, nothing is sent.
        val application: Application = AppContext.getApplication() ?: return
        val waitForImport = GameTypeHelper.getInstance().getWaitForImportPkgs(application)
        if (waitForImport.isNullOrEmpty()) return
        // The packages are joined with ";", so ["a","b"] becomes "a;b".
        val pkgs = waitForImport.joinToString(";")
        val importParams = ImportParams().apply {
            this.pkgs = pkgs
            isAutoImport = true
            isAntPlugin = true
            isStartApp = true
        }
        LogUtil2.d("CheckWaitingImportGames", "addApps(): $pkgs")
        // Uses an explicit component in this app's own package and passes the parameters as a
        // Parcelable extra.
        val intent = Intent("com.galtenor.kxqp.action.addApps").apply {
            component = ComponentName(application.packageName, "com.galtenor.kxqp.SmtServService")
            putExtra("importParams", importParams as Parcelable)
        }
        // Any exception from startService is logged and swallowed, so the waiting list is not sent
        // on that call.
        try {
            application.startService(intent)
        } catch (e: Exception) {
            Log.e("CheckWaitingImportGames", "resumeImport: $e")
        }
    }
}
