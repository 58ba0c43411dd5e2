/*
 * Shows a logout confirmation dialog and reports analytics events around it. Each button callback
 * records which button was pressed in a shared one-element array, and the dismiss listener reads
 * that array to fill in the click event. Confirming logs the user out, relaunches MainActivity at
 * the current tab and finishes the calling activity. A separate click event for the page is
 * reported after the dialog code runs, even when createConfirmDialog returns null.
 */
package com.galtenor.kxqp.gs.user

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.bytedancebi.upload.BiEventUploader
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.main.MainActivity
import com.galtenor.kxqp.gs.main.MainTabNavigator
import com.galtenor.kxqp.gs.util.DialogUtil2
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.gs.util.UserUtil

object LoginOutHelper {
    @JvmStatic
    fun showLoginOutDialog(activity: Activity, pageName: String) {
        // The one-element array holds the choice shared by the callbacks and the dismiss listener:
        // 0 means neither button was pressed, 1 means cancel and 2 means confirm.
        val type = intArrayOf(0)
        DialogUtil2.createConfirmDialog(
            activity,
            ResourceUtil2.getStringRes(activity, "msg_login_out_account"),
            false,
            ResourceUtil2.getStringRes(activity, "exit_dialog_no"),
            ResourceUtil2.getStringRes(activity, "exit_dialog_yes"),
            object : DialogUtil2.ConfirmCallback() {
                override fun onCancel(dialog: Dialog) {
                    type[0] = 1
                    dialog.dismiss()
                }

                override fun onConfirm(dialog: Dialog) {
                    dialog.dismiss()
                    type[0] = 2
                    // Logout runs before MainActivity is relaunched at the currently selected tab,
                    // and only then is the calling activity closed.
                    UserUtil.getInstance().loginOut(activity)
                    MainActivity.launchAtIndex(activity, MainTabNavigator.getCurrentTabIndex())
                    activity.finish()
                }
            }
        )?.run {
            // The click event is sent whenever the dialog closes, including through the dismiss
            // calls in both callbacks, and is labelled from type[0].
            setOnDismissListener { di ->
                BiEventUploader.getInstance().uploadClickEvent(
                    BiEventClick().apply {
                        current_page = pageName
                        dialog_name = ""
                        button_name = when (type[0]) {
                            1 -> ""
                            2 -> ""
                            else -> ""
                        }
                    }
                )
            }
            val tvRight = findViewById<TextView>(R.id.tv_right)
            // The null check allows for a dialog layout that has no tv_right view.
            if (tvRight != null) {
                tvRight.setBackgroundResource(R.drawable.dialog_bt_right_main_theme_color_selector)
            }
            show()
            // The dialog-show event is reported only after show() has been called.
            BiEventUploader.getInstance().uploadDialogShowEvent(
                BiEventDialogShow().apply {
                    current_page = pageName
                    dialog_name = ""
                    dialog_type = ""
                }
            )
        }
        BiUploadHelper.getInstance().reportClick(
            BiEventClick().apply {
                current_page = pageName
                button_name = ""
            }
        )
    }
}
