/*
 * Screen for capturing app logs and sharing them. A switch starts capture through LogCaptureUtil
 * under this fragment's TAG. Turning the switch off closes the capture and builds a share Intent,
 * which the share button then sends. The button's selected state marks whether sharing is allowed.
 * A companion flag remembers whether this screen started the current capture. A stored log path
 * lets a previously exported file be shared again after reopening.
 */
package com.galtenor.kxqp.gs.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.helper.PermissionHelper
import com.galtenor.kxqp.gs.util.LogCaptureUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.view.other.SwitchButton
import java.io.File

class UploadLogFragment : Fragment() {

    /**
     * Each view is looked up from the current fragment view on every read. It is null while no
     * view exists.
     */
    private val switchButton get() = view?.findViewById<SwitchButton>(R.id.open_log_switch)
    private val container get() = view?.findViewById<FrameLayout>(R.id.open_log_switch_container)
    private val shareButton get() = view?.findViewById<TextView>(R.id.btn_share_log)

    /**
     * Set by closeLogger or from the stored log path. While it is null, a selected share button
     * reports an error.
     */
    var shareIntent: Intent? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upload_log, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        switchButton?.isChecked = LogCaptureUtil.getInstance().isLogEnabled(view.context)
        // Sharing is selectable only while the switch is off.
        switchButton?.setOnCheckedChangeListener { _, isChecked ->
            shareButton?.isSelected = !isChecked
        }
        // When the switch is off, a tap asks for all-file access and then starts capture. When it
        // is on, a tap closes the capture and shares it. The switch flips only when that step
        // reports success.
        container?.setOnClickListener {
            if (switchButton?.isChecked != true) {
                PermissionHelper.requestAllFileAccess(it.context, R.string.upload_log) {
                    if (isLogEnabled(it.context)) {
                        switchButton?.toggle(true)
                    }
                }
            } else {
                if (openLog(it.context)) {
                    switchButton?.toggle(true)
                }
            }
        }
        // Capture tagged with TAG may still be running when the view is built. Setting the flag
        // first makes openLog take the closing branch, which stops capture and prepares the share
        // Intent at once.
        if (LogCaptureUtil.getInstance().isCurrentTag(TAG)) {
            loggerOpened = true
            if (openLog(view.context)) {
                switchButton?.setChecked(false, true)
            }
        }
        shareButton?.setOnClickListener(object : View.OnClickListener {
            // Starts at 0, so the first click passes. With clicks at 1000 and 1300 ms, the second
            // is ignored because 300 is not over 500.
            private var lastClickTime: Long = 0
            override fun onClick(v: View) {
                Tracker.onClick(v)
                if (Math.abs(SystemClock.elapsedRealtime() - lastClickTime) > 500) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    if (!v.isSelected) {
                        ToastUtil.show(v.context, getString(R.string.open_log_tips2))
                    } else {
                        if (shareIntent != null) {
                            // startActivity throws when no app can handle the Intent. That case is
                            // logged instead of crashing.
                            try {
                                startActivity(shareIntent)
                            } catch (e: Exception) {
                                Log.e(TAG, "$TAG/share(),no activity can deal log sending")
                                e.printStackTrace()
                            }
                        } else {
                            Log.e(TAG, "$TAG/share(),shareIntent = null")
                            ToastUtil.show(context, getString(R.string.userinfo_error))
                        }
                    }
                }
            }
        })

        // Needs read permission. An existing file re-enables sharing only while capture is off;
        // otherwise the stored path is removed. Without the permission, the path is left in place.
        val lastExportLogPath = SharedPrefsHelper.get(view.context.applicationContext, "extractInfo")
            .getString("sp_extractinfo_last_log_path", "")
        if (!TextUtils.isEmpty(lastExportLogPath)) {
            if (ActivityCompat.checkSelfPermission(view.context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                val logFile = File(lastExportLogPath)
                if (logFile.exists() && switchButton?.isChecked != true) {
                    shareIntent = LogCaptureUtil.getInstance().createShareIntent(view.context, logFile)
                    shareButton?.isSelected = true
                } else {
                    SharedPrefsHelper.get(view.context.applicationContext, "extractInfo")
                        .remove("sp_extractinfo_last_log_path")
                }
            }
        }
    }

    /**
     * Starts capture under TAG and records in the shared flag that this screen started it. The
     * returned result decides whether the switch flips.
     */
    private fun isLogEnabled(context: Context): Boolean {
        val started = LogCaptureUtil.getInstance().startLogCapture(context, TAG)
        if (started) {
            loggerOpened = true
        }
        return started
    }

    private fun openLog(context: Context): Boolean {
        // Every branch that returns true closes the capture. The only refusal is capture tagged
        // with TAG while the flag is false, which shows a hint.
        val isOpen = if (LogCaptureUtil.getInstance().isCurrentTag(TAG)) {
            // 如果是本界面开启的，此时关闭，开始dump并分享
            if (loggerOpened) closeLogger(context) else {
                ToastUtil.show(context, getString(R.string.open_log_tips2))
                false
            }
        } else {
            closeLogger(context)
        }
        return isOpen
    }

    /**
     * 关闭并分享
     */
    private fun closeLogger(context: Context): Boolean {
        // Success means a non-null share Intent. Success also clears the shared flag.
        val isSuccess: Boolean
        shareIntent = LogCaptureUtil.getInstance().closeAndShareLog(context)
        if (shareIntent != null) {
            isSuccess = true
            loggerOpened = false
        } else {
            isSuccess = false
            Log.e(TAG, "$TAG/closeLoggerActual(),return value is null")
            ToastUtil.show(context, getString(R.string.userinfo_error))
        }
        return isSuccess
    }

    /**
     * This callback and the three after it forward to Tracker before calling super.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        Tracker.onHiddenChanged(this, hidden)
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onResume() {
        Tracker.onResume(this)
        super.onResume()
    }

    override fun onPause() {
        Tracker.onPause(this)
        super.onPause()
    }

    companion object {
        private const val TAG = "UploadLogFragment"

        /**
         * Lives in the companion, so every instance shares it and it outlives fragment recreation
         * in one process. It is set on starting capture here or finding it running on view
         * creation, and cleared on a successful close.
         */
        private var loggerOpened = false

        @JvmStatic
        fun newInstance(): UploadLogFragment {
            return UploadLogFragment()
        }
    }
}
