/*
 * Shows one plugin-related dialog chosen by the "dialog_id" intent extra, and the activity stays
 * open only as long as that dialog. onCreate validates the intent and stores the id and the "pkg"
 * extra. dispatchDialog then routes to the picture-in-picture prompt, the display-enhance flow,
 * the Hearthstone drop notice or the in-game VIP package dialog. Dialogs built from the shared
 * dialogBuilder end the activity through its dismiss listener, and the VIP dialog ends it through
 * its own listener. Invalid input goes through showError, which logs, toasts a negative code and
 * finishes.
 */
package com.galtenor.kxqp.gs.out

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.PlatSdk
import com.galtenor.kxqp.gamelib.GameLibManager
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.helper.PipModeHelper
import com.galtenor.kxqp.gs.main.MainActivity
import com.galtenor.kxqp.gs.out.vip.VipPackageInsideGameDialog
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance.DisplayEnhanceDialog
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.util.ToastUtil

/**
 * 只用来弹出插件相关的对话框
 */
class PluginDialogActivity : FragmentActivity() {
    /**
     * Readable from outside but set only here. It starts empty and then takes whatever the "pkg"
     * extra holds, which is null when the extra is absent.
     */
    var pkgName: String? = ""
        private set
    /**
     * Zero means no valid dialog was requested; the valid ids are the companion constants 1 to 4.
     */
    private var dialogId = 0
    /**
     * Every ContainerDialog this activity shows is built from this one builder, so each of them
     * carries the listener that finishes the activity on dismissal.
     */
    private val dialogBuilder = ContainerDialog.Builder().setWidth(300).also { builder ->
        builder.setOnDismissListener { onDialogDismissed(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flags are applied before super.onCreate, ahead of any content or dialog being
        // attached.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        if (intent == null) {
            // The hex literals become negative Ints: 0xfffffffe gives -2 here, and the others give
            // -1, -3 and -4, so each failure path toasts its own code.
            showError("intent = null", 0xfffffffe.toInt())
            return
        }
        // A missing extra also yields 0, so it is rejected the same way as an explicit zero.
        dialogId = intent.getIntExtra("dialog_id", 0)
        if (dialogId == 0) {
            showError("dialogId = 0", 0xffffffff.toInt())
            return
        }
        pkgName = intent.getStringExtra("pkg")
        Log.d("PluginDialogActivity", "onCreate: dialogId=$dialogId,pkg=$pkgName")
        dispatchDialog()
    }

    private fun dispatchDialog() {
        when (dialogId) {
            DIALOG_ID_PIP_CHANGE -> {
                // Reads the extra again instead of using pkgName; both come from the same intent,
                // so they hold the same value.
                val pkg = intent.getStringExtra("pkg")
                if (!StringUtils.isEmpty(pkg)) {
                    showPipChangeDialog(pkg!!)
                } else {
                    showError("DIALOG_ID_PIP_CHANGE,pkg is null or empty", 0xfffffffd.toInt())
                }
            }
            // Below API 23 this branch shows nothing and finishes the activity.
            DIALOG_ID_DISPLAY_ENHANCE -> if (Build.VERSION.SDK_INT >= 23) {
                showDisplayEnhance()
            } else {
                finish()
            }
            DIALOG_ID_HEARTHSTONE_DROP -> showHearthstoneDrop()
            DIALOG_ID_VIP_PACKAGE_INSIDE_GAME -> {
                // A null package is passed on as an empty string rather than rejected, unlike in
                // the PiP and display-enhance branches.
                val dialog = VipPackageInsideGameDialog.newInstance(pkgName ?: "")
                // This dialog is not built from dialogBuilder, so it needs its own listener to end
                // the activity.
                dialog.setOnDismissListener { finish() }
                dialog.show()
            }
            else -> showError("dialogId not init,dialogId=$dialogId", 0xfffffffc.toInt())
        }
    }

    /**
     * The log keeps the detailed message, while the user sees only the generic parameter-error
     * text and the code; for example, a missing id toasts "<parameter_error>(-1)". The activity
     * always finishes afterwards.
     */
    fun showError(errorMsg: String, errorCode: Int) {
        LogUtil2.e(TAG, "${errorMsg}($errorCode)")
        ToastUtil.show(applicationContext, "${getString(R.string.parameter_error)}($errorCode)")
        finish()
    }

    private fun showPipChangeDialog(pkgName: String) {
        dialogBuilder.setTitle(getString(R.string.pip_mode))
                .setMessage(getString(R.string.plugin_change_pip_mode))
                .setLeftText(getString(R.string.not_launch))
                .setLeftClickListener { onPipDisabled(pkgName, it) }
                .setRightText(getString(R.string.launch_immediately))
                .setRightClickListener { onPipEnabled(pkgName, it) }
                .build()
                .show(supportFragmentManager, "showPipChangeDialog")
        // The show event is reported right after the dialog is shown, whichever button the user
        // later picks.
        val show = BiEventDialogShow().apply {
            current_page = "游戏内"
            dialog_name = "小窗模式弹窗"
        }
        BiUploadHelper.getInstance().reportDialogShow(show)
    }

    private fun onDialogDismissed(di: DialogInterface?) {
        finish()
    }

    /**
     * Declining writes status 2 with flag false for this package, while the accept path writes 1
     * and true. Both paths then toast success, dismiss the dialog and report which button was
     * pressed.
     */
    private fun onPipDisabled(pkgName: String, dialog: DialogFragment) {
        PipModeHelper.setPipModeStatus(this, pkgName, 2, false)
        ToastUtil.show(applicationContext, getString(R.string.setting_success))
        // Uses the state-loss-tolerant dismissal because the click may arrive after the activity
        // has saved its state.
        dialog.dismissAllowingStateLoss()
        val click = BiEventClick().apply {
            current_page = "游戏内"
            dialog_name = "小窗模式弹窗"
            button_name = "暂不开启"
        }
        BiUploadHelper.getInstance().reportClick(click)
    }

    private fun onPipEnabled(pkgName: String, dialog: DialogFragment) {
        PipModeHelper.setPipModeStatus(this, pkgName, 1, true)
        ToastUtil.show(applicationContext, getString(R.string.setting_success))
        dialog.dismissAllowingStateLoss()
        val click = BiEventClick().apply {
            current_page = "游戏内"
            dialog_name = "小窗模式弹窗"
            button_name = "立即开启"
        }
        BiUploadHelper.getInstance().reportClick(click)
    }

    /**
     * Matches the SDK 23 check in dispatchDialog, which is the only caller.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun showDisplayEnhance() {
        // An empty package gets the same -3 code as the PiP branch.
        if (!TextUtils.isEmpty(pkgName)) {
            // When showIfAllowed returns null, nothing is shown and the activity finishes.
            DisplayEnhanceDialog.Factory.showIfAllowed(this, supportFragmentManager, pkgName!!, 1)?.also { dialog ->
                dialog.dismissCallback = { closedDialog: DisplayEnhanceDialog ->
                    if (closedDialog.isSwitchOn()) {
                        // Reached only when the user left the switch on: the enhance dialog is
                        // released and a restart prompt is shown. With the switch off, the
                        // activity just finishes.
                        dialog.release()
                        // Built from the shared builder, so dismissing this prompt by either
                        // button or by an outside touch finishes the activity.
                        dialogBuilder.setTitle(getString(R.string.tips))
                                .setMessage(getString(R.string.effective_after_restarting_app))
                                .setLeftText(getString(R.string.reboot_later))
                                .setCanceledOnTouchOutside(true)
                                .setLeftClickListener { dismissFragment(it) }
                                .setRightText(getString(R.string.reboot))
                                .setRightClickListener {
                                    // Restarting asks MainActivity to open this package's game
                                    // with a forced start.
                                    val intent = Intent(this@PluginDialogActivity, MainActivity::class.java)
                                    intent.putExtra("action_open_game", true)
                                    intent.putExtra("key_package_name", pkgName)
                                    intent.putExtra("forceStart", true)
                                    startActivity(intent)
                                    if (!TextUtils.isEmpty(pkgName)) {
                                        // The game library update is requested only while the
                                        // game's process is running.
                                        if (PlatSdk.getInstance().isProcessRunning(pkgName)) {
                                            GameLibManager.getInstance().updateGame(0, pkgName)
                                        }
                                    }
                                    // The broadcast action is built from this app's own package
                                    // name plus a fixed suffix, and carries act set to 1.
                                    val tourist = Intent("$packageName.operate_tourist_game")
                                    tourist.putExtra("act", 1)
                                    sendBroadcast(tourist)
                                    dismissFragment(it)
                                }
                                .build()
                                .show(supportFragmentManager, "")
                    } else {
                        finish()
                    }
                }
            } ?: finish()
        } else {
            showError("DIALOG_ID_DISPLAY_ENHANCE,pkg is null or empty", 0xfffffffd.toInt())
        }
    }

    private fun showHearthstoneDrop() {
        // The A/B test flag picks the title, the HTML body and the button text. Both variants get
        // the same dismiss-only right button below, and no left button is configured here.
        if (AbTestConfig.isHearthstoneDropDialogNewStyle()) {
            dialogBuilder.setTitle(getString(R.string.hearthstone_instant_drop_title))
                    .setHtmlMessage(getString(R.string.hearthstone_instant_drop_content))
                    .setRightText(getString(R.string.i_know2))
        } else {
            dialogBuilder.setTitle(getString(R.string.tips))
                    .setHtmlMessage(getString(R.string.hearthstone_instant_drop_tips))
                    .setRightText(getString(R.string.i_know))
        }
        dialogBuilder.setRightClickListener { dismissFragment(it) }
                .build()
                .show(supportFragmentManager, "")
    }

    /**
     * Dismissal tolerates state loss, so clicks that arrive after onSaveInstanceState do not
     * throw.
     */
    private fun dismissFragment(fragment: DialogFragment) {
        fragment.dismissAllowingStateLoss()
    }

    /**
     * dispatchDialog matches these ids; any other value, including 0, ends in showError with -4.
     */
    companion object {
        private const val TAG = "PluginDialogActivity"
        const val DIALOG_ID_PIP_CHANGE = 1
        const val DIALOG_ID_DISPLAY_ENHANCE = 2
        const val DIALOG_ID_HEARTHSTONE_DROP = 3
        const val DIALOG_ID_VIP_PACKAGE_INSIDE_GAME = 4
    }
}
