/*
 * Shows a full-screen, transparent-themed invitation dialog with an icon, an intro text of capped
 * height and two buttons, and reports the user's choice to an optional listener. Instances come
 * only from the companion show. It resolves the context to an Activity, refuses a finished one,
 * attaches the listener and then shows the dialog. onCreate inflates the layout and sizes the
 * window, then runs initViews before bindListeners, because the listeners go on buttons that
 * initViews finds. The left button and the back key report onClose; the right button reports
 * onConfirm.
 */
package com.galtenor.kxqp.community.widgets.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.gs.util.DensityUtil

class InvitationReplyDialog private constructor(context: Activity) :
    Dialog(context, R.style.theme_dialog_bg_transparent), View.OnClickListener {
    private lateinit var iconView: ImageView
    private var leftButton: Button? = null
    private var rightButton: Button? = null
    /**
     * Assigned by show after construction and may stay null, so every callback is invoked with a
     * safe call.
     */
    private var listener: InvitationReplyListener? = null

    /**
     * Touching outside never closes the dialog, so only the two buttons and the back key end it.
     */
    init {
        setCanceledOnTouchOutside(false)
    }

    /**
     * Both callbacks have empty defaults, so a caller overrides only the ones it needs.
     */
    open class InvitationReplyListener {
        open fun onConfirm() {}

        open fun onClose() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            LayoutInflater.from(context).inflate(R.layout.dialog_invitation_reply_article, null)
        )
        window?.let {
            // Filling the whole window lets the transparent theme plus the 0.5 dim cover the
            // entire screen.
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            StatusBarHelper.setTransparentStatusBar(window)
            it.setDimAmount(0.5f)
        }
        initViews()
        bindListeners()
    }

    /**
     * Looks up the views, caps the intro text at 75% of the screen height (a 2400 px tall screen
     * gives 1800 px) and loads the fixed icon image.
     */
    private fun initViews() {
        iconView = findViewById(R.id.iv_icon)
        leftButton = findViewById(R.id.btn_left)
        rightButton = findViewById(R.id.btn_right)
        (findViewById<TextView>(R.id.tv_intro)).maxHeight =
            (DensityUtil.getScreenSize(context).y * 0.75).toInt()
        ImageLoader.with(context)
            .load("https://cdn.vendor.example/xspace/news/34efdcbc80df726dcec8d3ea4fbef596.png")
            .into(iconView)
    }

    private fun bindListeners() {
        leftButton?.setOnClickListener(this)
        rightButton?.setOnClickListener(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key notifies onClose but still returns super's result, so the default back
        // handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            listener?.onClose()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // Repeated fast taps are still tracked but otherwise ignored.
        if (ClickGuard.isFastClick(v)) return
        if (v === leftButton) {
            // Dismissing before the callback means the listener runs with the dialog already
            // closed.
            dismiss()
            listener?.onClose()
        } else if (v === rightButton) {
            dismiss()
            listener?.onConfirm()
        }
    }

    companion object {
        fun show(context: Context, listener: InvitationReplyListener?) {
            // A context that cannot be resolved to an Activity returns silently; a finished
            // Activity logs an error and returns.
            val activity = ActivityUtils.toActivity(context) ?: return
            if (ActivityUtils.isActivityFinished(activity)) {
                Log.e(
                    "InvitationReplyDialog",
                    "show: context is not Activity or not active." + context
                )
                return
            }
            val dialog = InvitationReplyDialog(activity)
            dialog.listener = listener
            dialog.show()
        }
    }
}
