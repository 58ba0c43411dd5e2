/*
 * Opens content that starts with "http" in CommonWebViewActivity and ends the chain. Anything else
 * goes to the next node.
 */
package com.galtenor.kxqp.gs.qrscan.node

import com.galtenor.kxqp.gs.qrscan.QRScanResultProceedRequest
import com.galtenor.kxqp.gs.ui.home.chain.InterceptorChain
import com.galtenor.kxqp.gs.ui.home.chain.RequestInterceptorNode
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity

class WebHostProceedNode: RequestInterceptorNode<QRScanResultProceedRequest>() {

    override fun handle(chain: InterceptorChain<QRScanResultProceedRequest>, request: QRScanResultProceedRequest) {
        if (!request.content.startsWith("http") && !request.content.startsWith("https")) {
            passOn()
        } else {
            CommonWebViewActivity.startActivity(request.context, request.content)
            finishChain()
        }
    }

    override fun getName(): String {
        return "WebHostProceedNode"
    }
}
