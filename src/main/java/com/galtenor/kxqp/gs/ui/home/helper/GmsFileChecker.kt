/*
 * Inspects this app's data directories for the state of the Google services plugin and records the
 * result in shared preferences. It reads one flag entry from the plugin's shared_prefs file,
 * trying the device-protected directory first and the normal data directory second, decodes it
 * with Base642 and looks for com.google.android.play.games. When that text is found but
 * pgs_release.apk is absent, it stores sp_key_plugin_gms_state as 1 and reports the app_chimera
 * apk names in a BI event. Otherwise it removes a stored 1.
 */
package com.galtenor.kxqp.gs.ui.home.helper

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.android.app.util.log.AppLogger
import com.mibelor.bytedancebi.bean.BiEventLoginGoogleAccount
import com.mibelor.bytedancebi.upload.BiEventUploader
import com.galtenor.kxqp.gs.util.Base642
import com.galtenor.kxqp.util.FileUtil
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import kotlin.jvm.JvmStatic

/**
 * 检测gms文件
 */
object GmsFileChecker {
    private const val TAG = "GmsFileChecker"
    /**
     * A null context returns at once. Any exception in the body is only printed, so the check ends
     * silently partway through.
     */
    @JvmStatic
    fun checkGmsFile(context: Context?) {
        if (context == null) return
        try {
            val gmsPackageInfo = context.applicationInfo
            val dataDir = gmsPackageInfo.dataDir
            // deviceProtectedDataDir exists only from API 24. On older devices dataDeDir stays
            // null, pgs_release.apk counts as absent, only dataDir is searched, and state 1 can
            // never be reached.
            val dataDirDE = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                gmsPackageInfo.deviceProtectedDataDir
            } else {
                null
            }
            val deviceProtectedDataDirPath = dataDirDE
            var dataDeDir = deviceProtectedDataDirPath
            var pgsFileExists = false
            var gameData: String? = null
            if (!TextUtils.isEmpty(dataDeDir)) {
                pgsFileExists = FileUtil.isFileExists(dataDeDir, "pgs_release.apk")
                // dataDeDir is reassigned from the directory to the full prefs file path, so the
                // log below shows the file path rather than the directory.
                dataDeDir = "$dataDeDir/gameplugins/com.google.android.gms/shared_prefs/gms_chimera_phenotype_flags.xml"
                gameData = GSUtil.getGameData(context, "com.google.android.gms",
                    dataDeDir,
                    "ChimeraCriticalPath__blocked_installed_apk_version_checker_rules"
                )

            }
            AppLogger.d(TAG, "checkGmsFile dataDir:$dataDir, dataDeDir = $dataDeDir")
            // The normal data directory is read only when the device-protected attempt produced an
            // empty or null value.
            if (TextUtils.isEmpty(gameData) && !TextUtils.isEmpty(dataDir)) {
                gameData = GSUtil.getGameData(context, "com.google.android.gms",
                    "$dataDir/gameplugins/com.google.android.gms/shared_prefs/gms_chimera_phenotype_flags.xml",
                    "ChimeraCriticalPath__blocked_installed_apk_version_checker_rules"
                )
            }

            var gameDataExists = false
            if (gameData != null && !TextUtils.isEmpty(gameData)) {
                try {
                    // A decoding failure is caught, so gameDataExists stays false. On success,
                    // gameData holds the decoded text, which is what the log line prints.
                    val decode = Base642.decode(gameData.toByteArray())
                    gameData = String(decode)
                    if (!TextUtils.isEmpty(gameData)) {
                        gameDataExists = gameData.contains("com.google.android.play.games")
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }

            AppLogger.d(TAG, "checkGmsFile pgsExists = $pgsFileExists,gameDataExists:$gameDataExists, gameData = $gameData")
            val spHelper: SharedPrefsHelper =
                SharedPrefsHelper.open(context, "sp_key_plugin_download_switch_state")
            val gmsState = spHelper.getInt("sp_key_plugin_gms_state", -1)
            // Only the pair of a missing pgs_release.apk and a flag mentioning
            // com.google.android.play.games sets state 1. Every other combination goes to the else
            // branch.
            if (!pgsFileExists && gameDataExists) {
                AppLogger.d(TAG, "checkGmsFile set gmsState:$gmsState")
                // The write is skipped when the state is already 1. In the else branch only a
                // stored 1 is removed, so any other stored value is left untouched.
                if (gmsState != 1) {
                    SharedPrefsHelper.open(context, "sp_key_plugin_download_switch_state")
                        .putInt2("sp_key_plugin_gms_state", 1)
                }
                // 上报 app_chimera 目录下的 apk 文件名
                if (!TextUtils.isEmpty(deviceProtectedDataDirPath)) {
                    val path =
                        deviceProtectedDataDirPath + "/gameplugins/com.google.android.gms/app_chimera"
                    val fileNameList = FileUtil.listFileNames(path, ".apk")
                    // Non-empty names are joined with "/", so a.apk and b.apk give "a.apk/b.apk".
                    // The event is sent even for an empty list, with an empty failure_reason.
                    val sb = StringBuilder()
                    fileNameList.let {
                        for (fileName in fileNameList) {
                            if (!TextUtils.isEmpty(fileName)) {
                                if (sb.isNotEmpty()) {
                                    sb.append("/")
                                }
                                sb.append(fileName)
                            }
                        }
                    }
                    val event = BiEventLoginGoogleAccount()
                    event.failure_reason = sb.toString()
                    BiEventUploader.getInstance().uploadLoginGoogleAccountEvent(event)
                }
            } else {
                AppLogger.d(TAG, "checkGmsFile clear gmsState:$gmsState")
                if (gmsState == 1) {
                    SharedPrefsHelper.open(context, "sp_key_plugin_download_switch_state")
                        .remove("sp_key_plugin_gms_state")
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
