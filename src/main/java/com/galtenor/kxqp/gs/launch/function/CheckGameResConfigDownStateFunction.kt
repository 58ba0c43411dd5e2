/*
 * Holds a launch request until the game's resource config download settles. Requests go straight
 * on when there is no package, no transmit flag, or the download is in none of four states.
 * Otherwise a progress dialog is shown, fed by local broadcasts from the downloader through
 * DownloadReceiver, which closes it through the shared containerDialog field. Every way the dialog
 * closes runs the dismiss listener, which unregisters the receiver, opens file permissions and
 * forwards the request.
 */
package com.galtenor.kxqp.gs.launch.function

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2
import com.galtenor.kxqp.gs.multi.down.DownManager
import com.galtenor.kxqp.util.FileUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import io.reactivex.Observer
import java.io.File

/**
 * 检测游戏资源配置文件是否下载完成
 */
class CheckGameResConfigDownStateFunction : ThreadDispatchFunction() {

    /**
     * Assigned in showDownloadDialog and read by DownloadReceiver to close the dialog, so it
     * refers to the most recently built dialog.
     */
    lateinit var containerDialog: ContainerDialog

    override fun onApply(observer: Observer<in Request2>, request: Request2) {
        Log.i(
            tag, "CheckDNFResConfigDownStateFunction/onApply,thread=" + Thread.currentThread() +
                    ",request=" + request
        )
        val appInfo = request.appInfo()
        // With no app info or an empty package name, the request is forwarded unchanged.
        if (appInfo == null || StringUtils.isEmpty(appInfo.appPackageName)) {
            observer.onNext(request)
            return
        }
        val pkg = request.appInfo().appPackageName
        //不需要资源配置文件的游戏,不检测下载状态
        if (!DownloadDndResConfigFunction.hasTransmitFlag(pkg)) {
            observer.onNext(request)
            return
        }
        val downManager = DownManager.getInstance(request.context())
        // The download key is the package plus configSuffix; cancelDownloadFromDialog removes the
        // same key.
        val resDownState =
            downManager.getDownloadState(pkg + DownloadDndResConfigFunction.configSuffix)
        Log.d(tag, "onApply: resource download state = $resDownState,pkg=$pkg")
        // Only these four states block the launch behind the dialog; any other state falls through
        // to the permission step and continues at once.
        if (resDownState == 2
            || resDownState == 4
            || resDownState == 9
            || resDownState == 13
        ) {
            //需要下载提示框
            showDownloadDialog(observer, request)
            return
        }

        //放开资源配置文件的权限
        validateGameSoFile(request.context(), pkg)

        // Reached only on the non-blocking path; the dialog path forwards from its dismiss
        // listener instead.
        observer.onNext(request)
    }

    @SuppressLint("SetTextI18n")
    private fun showDownloadDialog(
        emitter: Observer<in Request2>,
        request: Request2
    ) {
        with(request) {
            val pkg = request.appInfo().appPackageName
            // The request's context must be a FragmentActivity, or this cast throws
            // ClassCastException.
            val activity = request.context() as FragmentActivity
            val progressView = activity.layoutInflater.inflate(R.layout.progress_view, null)
            val action = activity.packageName + ".download.notify.progress"
            val filter = IntentFilter(action)
            filter.addAction(activity.packageName + ".download.notify.state")
            val broadcast = DownloadReceiver(progressView, pkg)
            // Registered before the dialog is shown and unregistered only in
            // onDownloadDialogDismissed.
            LocalBroadcastManager.getInstance(activity).registerReceiver(broadcast, filter)

            containerDialog = ContainerDialog.Builder()
                .setContentTopMargin(0)
                .setTitle(activity.getString(R.string.dnf_res_config_down_title))
                .setCustomView(progressView)
                .setLeftText("")
                .setRightText(activity.getString(R.string.cancel))
                .setRightClickListener {
                    // Cancelling removes the download and dismisses the dialog, and that dismissal
                    // still forwards the request, so the launch goes on.
                    cancelDownloadFromDialog(activity, pkg, this@CheckGameResConfigDownStateFunction, it)
                }
                .setOnDismissListener {
                    // Runs for the cancel button, outside touches and dismissals made by the
                    // receiver alike.
                    onDownloadDialogDismissed(activity, broadcast, this@CheckGameResConfigDownStateFunction, request, pkg, emitter, it)
                }
                .build()
            with(containerDialog) {
                show(activity.supportFragmentManager, "CheckDNFResConfigDialog")
            }
            BiUploadHelper.getInstance().reportDialogShow(BiEventDialogShow().apply {
                dialog_name = "游戏配置文件同步中loading"
                game_packagename = pkg
                set__items("game", pkg)
            })
        }
    }

    private fun cancelDownloadFromDialog(activity: FragmentActivity, pkg: String, function: CheckGameResConfigDownStateFunction, it: DialogFragment) {
        DownManager.getInstance(activity).removeDownload(pkg + DownloadDndResConfigFunction.configSuffix)
        it.dismissAllowingStateLoss()
        Log.d(function.tag, "showDialog: user cancel downloading")
    }

    private fun onDownloadDialogDismissed(
        activity: FragmentActivity,
        broadcast: BroadcastReceiver,
        function: CheckGameResConfigDownStateFunction,
        request: Request2,
        pkg: String,
        emitter: Observer<in Request2>,
        it: DialogInterface
    ) {
        LocalBroadcastManager.getInstance(activity)
            .unregisterReceiver(broadcast)
        function.validateGameSoFile(request.context(), pkg)

        // The request goes on whether or not the config finished downloading.
        emitter.onNext(request)
        Log.d(function.tag, "showDialog: user cancel downloading,outside touch")
    }

    //放开下载文件及其目录的读和执行权限
    private fun validateGameSoFile(context: Context, pkg: String) {
        // For package "com.game" this is <filesDir>/com.game/download_files_info.dat.
        val filePath = context.filesDir.absolutePath + File.separator + pkg + File.separator +
                "download_files_info.dat"
        val mDownloadFile = File(filePath)
        if (mDownloadFile.exists()) {
            // Passing false for ownerOnly grants read and execute to all users; execute on the
            // directory lets other processes reach the file inside it.
            mDownloadFile.parentFile?.setReadable(true, false)
            mDownloadFile.parentFile?.setExecutable(true, false)
            mDownloadFile.setReadable(true, false)
            mDownloadFile.setExecutable(true, false)
            val spConfig = SharedPrefsHelper.open(context, "sp_config")
            val key = String.format("sp_key_local_game_resource_config_md5_%s", pkg)
            // Returns an empty string when no MD5 is stored; here the value is only logged.
            val serverMd5 = spConfig.getString(key, "")
            Log.d(
                tag,
                "chmod: fileMd5=${FileUtil.getFileMd5(mDownloadFile.absolutePath)},serverMd5=$serverMd5"
            )
        } else {
            Log.e(tag, "chmod: fileNotExist,filePath=" + mDownloadFile.absolutePath)
        }
    }

    inner class DownloadReceiver(
        private val view: View,
        private val pkgName: String
    ) : BroadcastReceiver() {
        private val progressBar: ProgressBar = view.findViewById(R.id.doing_pb_progress)
        private val percentView: TextView = view.findViewById(R.id.doing_percent)
        /**
         * Read once, when the receiver is created; an empty value turns off the MD5 check in
         * onReceive.
         */
        private val serverMd5 = SharedPrefsHelper.open(view.context, "sp_config")
            .getString(String.format("sp_key_local_game_resource_config_md5_%s", pkgName), "")
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null) return
            val bundle = intent.getBundleExtra("bundle")
            if (bundle != null) {
                val pkg = bundle.getString("pkg")
                val md5 = bundle.getString("md5")
                //如果是配置文件,需要判断服务端的md5和下载的md5是否相同,不相同则需要关闭页面
                val type = bundle.getInt("type")
                // Only type 10 broadcasts for this receiver's package are handled; everything else
                // is ignored.
                if (type != 10) return

                if (pkgName != pkg) return

                //如果本地的md5和服务端的md5不相等,则关闭弹窗
                if (!StringUtils.isEmpty(serverMd5) && serverMd5 != md5) {
                    // A mismatch closes the dialog, and the dismiss listener then forwards the
                    // request.
                    containerDialog.dismissAllowingStateLoss()
                    return
                }

                val action = intent.action
                if ((context.packageName + ".download.notify.progress") == action) {
                    val total = bundle.getLong("size")
                    val current = bundle.getLong("currnetPos")
                    // A zero total would divide by zero below, so it closes the dialog instead.
                    if (0L == total) {
                        containerDialog.dismissAllowingStateLoss()
                        return
                    }
                    //下载进度
                    val progress = (current * 100).toFloat() / total
                    progressBar.progress = progress.toInt()
                    val format = String.format("%.2f", progress)
                    percentView.text = (format + "%")
                } else if ((context.packageName + ".download.notify.state") == action) {
                    val state = bundle.getInt("state")
                    when (state) {
                        // These states close the dialog; 4, 9 and 13 only change the label, and
                        // any other state is ignored.
                        0, 1, 5, 12, 16, 18
                        -> containerDialog.dismissAllowingStateLoss()

                        4 -> percentView.text =
                            context.getString(R.string.state_pause)

                        9 -> percentView.text =
                            context.getString(R.string.state_wait)

                        13 -> percentView.text =
                            context.getString(R.string.state_check_file)
                    }
                }
            }
        }
    }
}
