/*
 * Shows a single, lazily created loading dialog for an activity and dismisses it when the
 * activity's lifecycle reaches ON_DESTROY. The helper registers itself as an observer when it is
 * built, so constructing it is enough to get that cleanup.
 */
package com.galtenor.kxqp.community.helper

import androidx.core.app.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.galtenor.kxqp.gs.dialog.LoadingDialog
import com.galtenor.kxqp.gs.ui.medal.ContextUtils

class ActivityLoadingHelper(private val owner: ComponentActivity) : LifecycleEventObserver {
    init {
        owner.lifecycle.addObserver(this)
    }

    private var dialog: LoadingDialog? = null

    fun showLoading(message: String) {
        if (dialog == null) {
            dialog = LoadingDialog(owner)
        }
        // A call made while the dialog is already showing is ignored, including its message, and
        // nothing is shown for an activity that ContextUtils reports as not alive.
        if (dialog?.isShowing != true && ContextUtils.isActivityAlive(owner)) {
            dialog?.showWithMessage(message)
        }
    }

    fun dismissLoading() {
        (dialog?.takeIf { it.isShowing })?.dismiss()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> dismissLoading()
            else -> Unit
        }
    }
}
