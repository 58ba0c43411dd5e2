/*
 * Shows a fixed-width loading dialog that cannot be cancelled, with a message, and can close it
 * after a delay. show() packs the message and delay into arguments. onViewCreated reads them, sets
 * the text and posts message 1 to a main-looper Handler, whose callback dismisses the dialog.
 * onDestroy drops any pending message, and onDismiss passes the dialog to the listener set through
 * setDismissListener.
 */
package com.galtenor.kxqp.gs.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.util.DensityUtil

/**
 * Instances are meant to come from show(), which puts title and autoDismiss into arguments.
 */
class FragmentLoadingDialog constructor() : BaseDialogFragment(), Handler.Callback {

    companion object {

        @JvmStatic
        fun show(msg: String, fragmentManager: FragmentManager, autoDismiss: Int): FragmentLoadingDialog {
            val fragmentLoadingDialog = FragmentLoadingDialog()
            val bundle = Bundle()
            bundle.putString("title", msg)
            bundle.putInt("autoDismiss", autoDismiss)
            fragmentLoadingDialog.arguments = bundle
            // The width is 82 dp converted to pixels for the current screen density.
            fragmentLoadingDialog.setWidth(DensityUtil.dip2px(82f))
            fragmentLoadingDialog.show(fragmentManager,"FragmentLoadingDialog")
            return fragmentLoadingDialog
        }
    }

    private val handler = Handler(Looper.getMainLooper(), this)
    private var dismissListener: ((DialogInterface) -> Unit)? = null
    private lateinit var title: TextView

    fun setDismissListener(dismissListener: ((DialogInterface) -> Unit)?) {
        this.dismissListener = dismissListener
    }

    override fun getLayoutId(): Int {
        return R.layout.add_game_load_progress
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 1) {
            dismissAllowingStateLoss()
        }
        return false
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke(dialog)
    }

    override fun onDestroy() {
        // Removing the pending message stops the delayed dismiss from running on a fragment that
        // has already been destroyed.
        handler.removeMessages(1)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = view.findViewById(R.id.title) as TextView
        val msg = arguments?.getString("title") ?: ""
        title.text = msg
        isCancelable = false
        arguments?.let {
            // autoDismiss is in milliseconds. A value of 0 or less, or a missing key, means the
            // dialog stays open until code dismisses it. Any earlier pending message is removed
            // first so that only one timer is queued, for example when the view is recreated.
            val autoDismiss = it.getInt("autoDismiss", 0)
            if (autoDismiss > 0) {
                handler.removeMessages(1)
                handler.sendEmptyMessageDelayed(1, autoDismiss.toLong())
            }
        }
    }

    fun isDialogShowing(): Boolean {
        return isVisible
    }

    fun dismissSafely() {
        dismissAllowingStateLoss()
    }
}
