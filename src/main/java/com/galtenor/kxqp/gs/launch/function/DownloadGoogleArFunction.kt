/*
 * Holds back the launch of com.uken.pool on Android 12 and later until Google AR Core is installed
 * or the user stops waiting. When AR Core is missing, onApply registers two local receivers, one
 * for download state and progress broadcasts and one for install completion. It then shows a
 * progress dialog and starts the download through downloadAr only if DownManager reports state 0.
 * The receivers update the screen through the dialog, progressBar and stateText fields that
 * showProgressDialog fills in. Closing the dialog cancels AR Core downloads, unregisters both
 * receivers and only then passes the request on.
 */
package com.galtenor.kxqp.gs.launch.function

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.PlatSdk
import com.galtenor.kxqp.gs.appstore.controller.AppController
import com.galtenor.kxqp.gs.download.DownloadHelper
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2
import com.galtenor.kxqp.gs.multi.down.DownManager
import com.galtenor.kxqp.gs.multi.down.model.DownBean
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.ui.InsideGameDialog
import io.reactivex.Observer
import java.util.ArrayList
import java.util.HashMap

class DownloadGoogleArFunction : ThreadDispatchFunction() {

    /**
     * Set by showProgressDialog and read by the receiver callbacks through null-safe calls, so
     * broadcasts that arrive before the dialog is built change nothing.
     */
    var dialog: InsideGameDialog? = null
        private set
    var progressBar: ProgressBar? = null
        private set
    var stateText: TextView? = null
        private set


    companion object{
        /**
         * Does nothing when AR Core is already installed. Otherwise it records a download entry
         * with persistDownloadInfo, builds one DownBean from that entry's path and queues it
         * through prepareTouristPlayApp.
         */
        @JvmStatic
        fun downloadAr(context: Context) {
            val checkDownloadState = PlatSdk.getInstance().getPackageInfo("com.google.ar.core", 0)
            if (checkDownloadState == null) {
                val runnable = Runnable {
                    val detail = AppController.persistDownloadInfo(
                        context,
                        "",
                        "com.google.ar.core",
                        "Google AR",
                        "",
                        7,
                        2,
                        0,
                        0,
                        0,
                        0,
                        0,
                        null,
                        0,
                        null,
                        null,
                        0
                    )
                    val list: MutableList<DownBean> = ArrayList()
                    val bean: DownBean = DownloadHelper.createDownBean(
                        context,
                        "Google AR Core",
                        "com.google.ar.core",
                        3,
                        "",
                        false,
                        detail.path,
                        0
                    )
                    list.add(bean)
                    DownloadHelper.prepareTouristPlayApp(context, list, HashMap())
                }
                // On the main thread the work moves to the io pool; on any other thread it runs
                // inline, so the caller waits until it is done.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ThreadPool.io(runnable)
                } else {
                    runnable.run()
                }
            } else {
                Log.d("DownGArFunc", "downloadAr: already download")
            }
        }
    }

    override fun onApply(observer: Observer<in Request2>, request: Request2) {
        val appInfo = request.appInfo()
        // Any other package, a null appInfo, or an SDK level below S goes straight to the next
        // step.
        if (appInfo == null || "com.uken.pool" != appInfo.appPackageName || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            observer.onNext(request)
            return
        }
        val activity = request.getActivity()
        val checkDownloadState = PlatSdk.getInstance().getPackageInfo("com.google.ar.core", 0)
        if (checkDownloadState != null) {
            Log.d("DownGArFunc", "DownloadGoogleArFunction/onApply: ar service already done")
            observer.onNext(request)
            return
        }
        // Both download actions are prefixed with the host app's package name, matching the
        // strings StateProgressReceiver compares against.
        val filter = IntentFilter("${activity.packageName}.download.notify.progress")
        filter.addAction("${activity.packageName}.download.notify.state")
        // The state callback maps codes to status text, and codes not listed leave the text
        // unchanged. Code 16 closes the dialog, which in turn runs the dismiss callback given to
        // showProgressDialog.
        val stateReceiver = StateProgressReceiver(
            "com.google.ar.core",
            { curstate ->
                Log.d("DownGArFunc", "DownloadGoogleArFunction/onApply: stateChange,currentState=$curstate")
                // download state codes sent with the state broadcast
                when (curstate) {
                    1 -> {
                        stateText?.setText(activity.getString(R.string.google_suite_instiling))
                    }
                    4 -> {
                        stateText?.setText(activity.getString(R.string.state_pause1))
                    }
                    9 -> {
                        stateText?.setText(activity.getString(R.string.state_wait))
                    }
                    13 -> {
                        stateText?.setText(activity.getString(R.string.state_check_file))
                    }
                    16 -> {
                        dialog?.dismissAllowingStateLoss()
                    }
                }
            },
            { progress ->
                stateText?.setText(activity.getString(R.string.res_updating_notice))
                // Every progress broadcast also resets the status text, so any state text is
                // replaced as soon as progress arrives.
                progressBar?.progress = progress
            }
        )
        LocalBroadcastManager.getInstance(activity).registerReceiver(stateReceiver, filter)
        // 安装完成后直接隐藏dialog
        val installFilter = IntentFilter("${activity.getPackageName()}.action.install.game.complete")
        val installReceiver = InstallCompleteReceiver(
            "com.google.ar.core"
        ) {
            Log.d("DownGArFunc",
                "DownloadGoogleArFunction onApply: install complete"
            )
            dialog?.dismissAllowingStateLoss()
        }
        LocalBroadcastManager.getInstance(activity).registerReceiver(installReceiver, installFilter)
        // The dismiss callback is the only place on this path that calls onNext, so the launch
        // waits until the dialog closes. The finally block makes sure onNext runs even if
        // unregistering throws.
        showProgressDialog(activity as FragmentActivity) {
            DownManager.getInstance(activity).cancelPackageDownloads("com.google.ar.core")
            try {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(stateReceiver)
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(installReceiver)
            } catch (e: Exception) {
            } finally {
                observer.onNext(request)
            }
        }

        val downloadState =
            DownManager.getInstance(activity).getDownloadState("com.google.ar.core")
        Log.d("DownGArFunc",
            "DownloadGoogleArFunction/onApply: checkDownloadState=$downloadState"
        )
        // Only state 0 starts a download here; for any other state nothing is started and the
        // dialog just follows the broadcasts.
        if (downloadState == 0) {
            downloadAr(activity)
        }
    }

    /**
     * Touching outside the dialog does not close it. The cancel button, code 16 and install
     * completion all close it through dismissAllowingStateLoss, and the dismiss listener then runs
     * onDismissCallback.
     */
    private fun showProgressDialog(
        activity: FragmentActivity,
        onDismissCallback: () -> Unit) {
        val context = activity
        val view  = LayoutInflater.from(context).inflate(R.layout.dialog_copy_resource_to_op_progress, null)
        dialog = InsideGameDialog.Builder()
            .setCanceledOnTouchOutside(false)
            .setCancelText(activity.getString(R.string.cancel))
            .setCancelButtonBackground(ContextCompat.getDrawable(context, R.drawable.customize_btn_rectangle_round_grey_stroke_1px))
            .setCancelClickListener(InsideGameDialog.ClickListener { it.dismissAllowingStateLoss() })
            .setOnDismissListener({ onDismissCallback.invoke() })
            .setTitle(activity.getString(R.string.res_update_notice))
            .setCustomView(view)
            .build()
        // The views are looked up after show(); progress starts at 0 and the text at the updating
        // notice.
        dialog?.show(activity.supportFragmentManager, "")
        progressBar = view.findViewById(R.id.pb_progress) as ProgressBar?
        progressBar?.progress = 0
        stateText = view.findViewById(R.id.tv_download_prompt) as TextView?
        stateText?.setText(activity.getString(R.string.res_updating_notice))
    }

    /**
     * Ignores broadcasts with no "bundle" extra or whose "pkg" differs from pkgName. It then sends
     * the state action to stateCallBack and the progress action to progressCallback.
     */
    private class StateProgressReceiver(
        private var pkgName : String,
        private val stateCallBack: (Int) -> Unit,
        private val progressCallback : (Int) -> Unit) : BroadcastReceiver(){

        override fun onReceive(context: Context, intent: Intent) {
            val bundleExtra = intent.getBundleExtra("bundle")
            if(bundleExtra == null){
                return
            }
            val pkg = bundleExtra.getString("pkg", "")
            val action = intent.action
            if(pkg != pkgName){
                return
            }
            if("${context.packageName}.download.notify.state" == action){
                val curstate = bundleExtra.getInt("state")
                this.stateCallBack(curstate)
            }else if("${context.packageName}.download.notify.progress" == action){
                val size = bundleExtra.getLong("size")
                val currentProgress = bundleExtra.getLong("currnetPos")
                // Percent is the current position over size, e.g. currnetPos 500 of size 2000
                // gives 500*100/2000 = 25.
                val percent : Int = (currentProgress * 100.0f / size).toInt()
                this.progressCallback(percent)
            }
        }

    }
    /**
     * Runs the callback only when the action is this app's install-complete action and the
     * "pkgName" extra equals pkg.
     */
    private class InstallCompleteReceiver(private val pkg: String, private val callback: (String) -> Unit) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action: String = intent?.getAction() ?: ""
            if ("${context?.packageName}.action.install.game.complete" == action && pkg == intent?.getStringExtra("pkgName")) {
                callback(pkg)
            }
        }

    }
}
