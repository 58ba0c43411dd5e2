/*
 * Base node for the after-game dialog chain that lets a request through only while its activity is
 * resumed. intercept funnels into the open interceptRequest, which checks the lifecycle state
 * before calling the parent intercept.
 */
package com.galtenor.kxqp.gs.ui.home.dailogaftergame

import android.util.Log
import androidx.lifecycle.Lifecycle
import com.galtenor.kxqp.gs.ui.home.chain.InterceptorChain
import com.galtenor.kxqp.gs.ui.home.chain.RequestInterceptorNode

abstract class FlexRequestInterceptorNode : RequestInterceptorNode<DialogRequest>() {

    override fun intercept(chain: InterceptorChain<DialogRequest>, request: DialogRequest) {
        interceptRequest(chain, request)
    }

    open fun interceptRequest(chain: InterceptorChain<DialogRequest>, request: DialogRequest) {
        val activity = request.activity
        // Below RESUMED (for example STARTED while the activity pauses) it logs and returns
        // without calling super.intercept, so this node does nothing more for the request.
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            Log.e(
                getName(),
                "FlexRequestInterceptorNode/FlexRequestInterceptorNode" +
                        "intercept: activity($activity now state = ${activity.lifecycle.currentState})"
            )
            return
        }
        super.intercept(chain, request)
    }

}
