/*
 * A chain node with no work of its own: handle goes straight to passOn. passOn posts to the main
 * thread, where it ends any loading toast, dismisses the container dialog if one is set and
 * forwards to the next node once.
 */
package com.galtenor.kxqp.gs.ui.home.dailogaftergame

import android.content.Context
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.gs.dialog.LoadingController
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.home.chain.InterceptorChain

class FeatureTagDialog : FlexRequestInterceptorNode() {
    private var loadingDialog: LoadingController? = null

    private var containerDialog: ContainerDialog? = null

    /**
     * Guards super.passOn so that repeated passOn calls forward the chain only once per instance.
     */
    private var dismissed = false

    override fun handle(
        chain: InterceptorChain<DialogRequest>,
        request: DialogRequest
    ) {
        passOn()
    }

    /**
     * Creates the LoadingController lazily on the first true and reuses it; false only calls
     * onSuccess on an existing one, so it does nothing before any loading was shown.
     */
    fun setLoading(context: Context, loading: Boolean) {
        if (loading) {
            if (loadingDialog == null) {
                loadingDialog = LoadingController(context)
            }
            loadingDialog?.showToast(context.getString(R.string.please_wait))
        } else {
            loadingDialog?.onSuccess()
        }
    }

    override fun passOn() {
        // Dialog work is posted to the main thread whatever thread passOn is called from, such as
        // an IO callback.
        ThreadPool.mainThread {
            dismissDialog(this@FeatureTagDialog)
        }
    }

    private fun dismissDialog(dialog: FeatureTagDialog) {
        dialog.setLoading(dialog.request.activity, false)
        dialog.containerDialog?.dismissAllowingStateLoss()
        if (!dialog.dismissed) {
            super.passOn()
            dismissed = true
        }
    }

    companion object {
        private const val NAME = "FeatureTagDialog"
    }

    override fun getName(): String {
        return NAME;
    }

}
