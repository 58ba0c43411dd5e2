/*
 * Shows an undimmed, wrap-sized progress wheel with an optional message, which the user cannot
 * close by touching outside or pressing back. The message may be set before or after onCreate:
 * setMessage stores it and also applies it if the title view already exists, and initViews applies
 * the stored value. show does nothing unless the context's activity is valid.
 */
package com.galtenor.kxqp.community.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors
import com.galtenor.kxqp.gs.view.progressbar.ProgressWheel

class LoadingDialog(context: Context) : Dialog(context, R.style.theme_dialog_no_title2) {
    private var titleView: TextView? = null
    private var message: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        window?.apply {
            setDimAmount(0.0f)
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        initViews()

        setCanceledOnTouchOutside(false)
        // Returns true for the back key, consuming both its down and up events so the dialog stays
        // open; other keys return false and get default handling.
        setOnKeyListener { di: DialogInterface?, i: Int, keyEvent: KeyEvent? ->
            isBackKey(
                di,
                i,
                keyEvent
            )
        }
    }

    private fun initViews() {
        titleView = findViewById(R.id.tv_title)

        (findViewById<View>(R.id.progress) as ProgressWheel).setBarColor(ThemeColors.primary)
        titleView?.text = message
    }

    fun setMessage(message: String?) {
        this.message = message
        // Before onCreate the title view is null, so the text is kept only in message until
        // initViews applies it.
        if (titleView != null) {
            titleView!!.text = message
        }
    }

    override fun show() {
        if (ActivityUtils.isActivityValid(context)) {
            super.show()
        }
    }

    private fun isBackKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
        return i == KeyEvent.KEYCODE_BACK
    }
}
