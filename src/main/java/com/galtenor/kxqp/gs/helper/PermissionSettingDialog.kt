/*
 * A full-screen transparent dialog with its content at the bottom. It shows a permission's name
 * and description with granted and denied buttons, and forwards the chosen button to a
 * PermissionCallback. setPermission and setCallback chain and take effect on the next show. Texts
 * are bound in onCreate on the first show and again after every show, so a reused dialog shows the
 * latest permission. The back key is consumed and outside touches do not cancel, so only the
 * buttons lead to a result.
 */
package com.galtenor.kxqp.gs.helper

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.permissions.PermissionUtils
import com.mibelor.permissions.ScreenUtils
import com.mibelor.permissions.core.PermissionCallback
import com.mibelor.permissions.core.SinglePermission
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper

class PermissionSettingDialog constructor(
    private val host: Activity,
    themeResId: Int = R.style.theme_dialog_bg_transparent
) : Dialog(host, themeResId), View.OnClickListener {

    private var nameView: TextView? = null
    private var descView: TextView? = null
    private var grantedButton: View? = null
    private var deniedButton: View? = null
    private var permission: SinglePermission? = null
    private var callback: PermissionCallback? = null

    /**
     * Only stores the permission. The visible texts refresh on the next show.
     */
    fun setPermission(permission: SinglePermission): PermissionSettingDialog {
        this.permission = permission
        return this
    }

    fun setCallback(callback: PermissionCallback): PermissionSettingDialog {
        this.callback = callback
        return this
    }

    /**
     * On the first call, super.show runs onCreate, which creates the views. The bind that follows
     * updates the texts on later shows that carry a new permission.
     */
    override fun show() {
        super.show()
        bindTexts()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zm_permission_setting_popup)

        // The window fills the screen with a light 0.1 dim, and gravity puts the content at the
        // bottom.
        window?.apply {
            StatusBarHelper.setupWindow(this)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            setWindowAnimations(android.R.style.Animation_Dialog)
            setDimAmount(0.1f)
        }
        setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes both its down and up events, so back never
        // dismisses the dialog.
        setOnKeyListener(this::isBackKey)

        initViews()
        bindTexts()
    }

    private fun initViews() {
        findViewById<View>(R.id.zm_permission_setting_content).apply {
            background = PermissionUtils.getDrawable(host, R.drawable.permission_bg_setting_popup)
            // Posted so the padding is measured after layout, once the host's visible frame is
            // known. onCreate runs once per dialog, so the padding is added once.
            post { applyNavigationPadding(this@PermissionSettingDialog, this) }
        }

        nameView = findViewById(R.id.tv_permission_name)
        descView = findViewById(R.id.tv_permission_desc)

        findViewById<View>(R.id.tv_permission_granted).apply {
            background = PermissionUtils.getDrawable(host, R.drawable.permission_bg_setting_granted_btn)
            setOnClickListener(this@PermissionSettingDialog)
            grantedButton = this
        }
        findViewById<View>(R.id.tv_permission_denied).apply {
            background = PermissionUtils.getDrawable(host, R.drawable.permission_bg_setting_denied_btn)
            setOnClickListener(this@PermissionSettingDialog)
            deniedButton = this
        }
    }

    /**
     * Passes the bottom of the host's visible display frame to ScreenUtils to get the navigation
     * bar height. That height is added to the existing bottom padding.
     */
    private fun applyNavigationPadding(owner: PermissionSettingDialog, view: View) {
        val rect = Rect()
        owner.host.window.decorView.getWindowVisibleDisplayFrame(rect)
        val navigationBarHeight = ScreenUtils.getNavigationBarHeight(owner.host, rect.bottom)
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom + navigationBarHeight)
    }

    /**
     * Returns without change when no permission is set yet. Before onCreate the view fields are
     * null, so nothing is written.
     */
    private fun bindTexts() {
        val name = permission?.name ?: return
        nameView?.text = PermissionUtils.getString(
            host,
            R.string.zm_permission_setting_name,
            PermissionUtils.getAppName(host),
            name
        )
        descView?.text = PermissionUtils.getString(host, R.string.zm_permission_setting_desc, name)
    }

    /**
     * Tracker records the click before the guard, so a click that ClickGuard rejects as fast is
     * still tracked but skips the callback. Views are matched by identity with the stored buttons,
     * and nothing happens when no callback is set.
     */
    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return
        when (v) {
            grantedButton -> callback?.onGranted()
            deniedButton -> callback?.onDenied()
        }
    }

    private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
