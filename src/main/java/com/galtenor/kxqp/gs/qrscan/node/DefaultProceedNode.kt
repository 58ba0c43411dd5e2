/*
 * Last node that QRScanHandler adds. It shows the raw scanned text as a toast for content that no
 * earlier node claimed.
 */
package com.galtenor.kxqp.gs.qrscan.node

import com.galtenor.kxqp.gs.qrscan.QRScanResultProceedRequest
import com.galtenor.kxqp.gs.ui.home.chain.InterceptorChain
import com.galtenor.kxqp.gs.ui.home.chain.RequestInterceptorNode
import com.galtenor.kxqp.util.ToastUtil

class DefaultProceedNode : RequestInterceptorNode<QRScanResultProceedRequest>() {

    /**
     * Uses the application context for the toast, then passes the request on instead of finishing
     * the chain itself.
     */
    override fun handle(chain: InterceptorChain<QRScanResultProceedRequest>, request: QRScanResultProceedRequest) {
        ToastUtil.show(request.context.applicationContext, request.content)
        passOn()
    }

    override fun getName(): String {
        return "DefaultProceedNode"
    }
}
