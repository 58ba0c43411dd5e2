/*
 * Entry point for scanned QR text. It shows a toast and stops when the content is empty. Otherwise
 * it wraps the text and the Context in a request and runs that request through an InterceptorChain
 * of three nodes. Each node either ends the chain or passes the request to the next node. The
 * optional callback becomes the chain's finish listener.
 */
package com.galtenor.kxqp.gs.qrscan

import android.content.Context
import android.util.Log
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.qrscan.node.DefaultProceedNode
import com.galtenor.kxqp.gs.qrscan.node.PcTransferProceedNode
import com.galtenor.kxqp.gs.qrscan.node.WebHostProceedNode
import com.galtenor.kxqp.gs.ui.home.chain.InterceptorChain
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.util.ToastUtil

object QRScanHandler {

    fun handleContent(context: Context, content: String?) {
        proceed(context, content)
    }

    fun proceed(context: Context, content: String?, endCallback: ((QRScanResultProceedRequest) -> Unit)? = null) {
        Log.d("QRScanActivity", "qr scan proceed: $content")
        if (StringUtils.isEmpty(content)) {
            ToastUtil.show(context, context.getString(R.string.qr_is_empty))
            return
        }
        val request = QRScanResultProceedRequest(context, content!!)
        val interceptorChain = InterceptorChain<QRScanResultProceedRequest>()
        interceptorChain.setFinishListener(endCallback)
        // Nodes run in the order they are added. The PC transfer node comes before the web node
        // because its guide links also start with https, and those links would otherwise open in
        // the web view.
        interceptorChain.apply {
            addNode(PcTransferProceedNode())
            addNode(WebHostProceedNode())
            addNode(DefaultProceedNode())
        }.proceed(request)
    }

}
