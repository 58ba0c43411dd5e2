/*
 * Implements PermissionPrompt with two UIs. One is an intro popup at the top of the host window
 * that explains a permission. The other is a PermissionSettingDialog that asks the user to grant
 * it in settings. Each UI is cached per host activity and rebuilt when the host changes. release
 * dismisses whichever is showing, and the setting dialog's result passes through release before
 * reaching the caller's callback.
 */
package com.galtenor.kxqp.gs.helper

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.mibelor.ggspace.main.R
import com.mibelor.permissions.PermissionUtils
import com.mibelor.permissions.core.PermissionCallback
import com.mibelor.permissions.core.PermissionPrompt
import com.mibelor.permissions.core.SinglePermission

class PermissionPromptController : PermissionPrompt {

    private var popupWindow: PopupWindow? = null
    private var nameView: TextView? = null
    private var descView: TextView? = null
    private var settingDialog: PermissionSettingDialog? = null
    private var settingHost: Activity? = null
    private var popupHost: Activity? = null

    /**
     * The texts are set on every call, so a reused popup shows the permission passed now.
     */
    override fun showIntro(host: Activity, permission: SinglePermission) {
        val decorView = host.window.decorView as ViewGroup
        // The popup and its views are reused while the host activity stays the same; a new host
        // gets a new popup.
        if (popupWindow == null || popupHost !== host) {
            popupHost = host
            // Inflated with decorView as the parent for layout params only; the false flag keeps
            // it from being attached there.
            val root = PermissionUtils.inflate(host, R.layout.zm_permission_description_popup, decorView, false)
            popupWindow = PopupWindow(host).apply {
                contentView = root
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                animationStyle = android.R.style.Animation_Dialog
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                isTouchable = true
                isOutsideTouchable = true
            }
            nameView = root.findViewById(R.id.tv_permission_name)
            descView = root.findViewById(R.id.tv_permission_desc)
        }
        // The name line is formatted from the app name and the permission name.
        nameView?.text = PermissionUtils.getString(
            host,
            R.string.zm_permission_intro_name,
            PermissionUtils.getAppName(host), permission.name
        )
        descView?.text = permission.desc
        // Anchored at the top of the decor view with no offset. With a background drawable set,
        // isOutsideTouchable lets a tap outside close it.
        popupWindow?.showAtLocation(decorView, Gravity.TOP, 0, 0)
    }

    override fun showGoSetting(host: Activity, permission: SinglePermission, callback: PermissionCallback) {
        // Reused while the host activity stays the same; a new host gets a new dialog.
        if (settingDialog == null || settingHost !== host) {
            settingDialog = PermissionSettingDialog(host)
            settingHost = host
        }
        // The setters return the dialog, so the calls chain. Either choice first calls release,
        // which closes the intro popup and the dialog before the result goes to the caller's
        // callback.
        settingDialog
            ?.setPermission(permission)
            ?.setCallback(object : PermissionCallback {
                override fun onGranted() {
                    release()
                    callback.onGranted()
                }

                override fun onDenied() {
                    release()
                    callback.onDenied()
                }
            })
            ?.show()
    }

    /**
     * The isShowing checks make release harmless when nothing is shown. The cached views and hosts
     * are kept for reuse.
     */
    override fun release() {
        popupWindow?.apply {
            if (isShowing) dismiss()
        }
        settingDialog?.apply {
            if (isShowing) dismiss()
        }
    }
}
