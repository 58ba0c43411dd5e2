/*
 * Claims content that is a JSON object whose "from" field equals PC_INFO_FROM_FLAG. For action 1
 * it opens the PC transfer screen, or the progress screen when a transfer is already running.
 * Content that is not JSON, lacks the flag, or throws while being handled goes to the next node.
 */
package com.galtenor.kxqp.gs.qrscan.node

import android.content.Intent
import android.net.Uri
import com.galtenor.kxqp.gs.qrscan.QRScanResultProceedRequest
import com.galtenor.kxqp.gs.ui.home.chain.InterceptorChain
import com.galtenor.kxqp.gs.ui.home.chain.RequestInterceptorNode
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.pc.selectapp.TransDataToPCActivity
import com.galtenor.kxqp.pc.storage.TransferManager
import com.galtenor.kxqp.pc.transferring.TransDataToPcProgressActivity
import org.json.JSONObject

class PcTransferProceedNode : RequestInterceptorNode<QRScanResultProceedRequest>() {


    override fun handle(chain: InterceptorChain<QRScanResultProceedRequest>, request: QRScanResultProceedRequest) {
        try {
            val context = request.context
            var content = request.content
            // A guide page link is reduced to its "data" query parameter. When that parameter is
            // absent, the link becomes an empty string, which the JSON parse below rejects.
            if (content.startsWith("https://h5.app-host.example/html/pc-transfer-guide/")) {
                content = Uri.parse(content).getQueryParameter("data")?:""
            }
            // Throws for anything that is not a JSON object, such as a plain https link. The catch
            // then passes the request on to the web node.
            val jsonObject = JSONObject(content)
            val fromFlag = jsonObject.optString("from")
            if (PC_INFO_FROM_FLAG == fromFlag) {
                // optInt yields 0 when "action" is missing, so only an explicit 1 starts anything.
                val action = jsonObject.optInt("action")
                val v4ConfigJson = jsonObject.optString("data")
                if (action == 1) {
                    if (StringUtils.isEmpty(v4ConfigJson)) {
                        ToastUtil.show(context, "host is empty")
                    } else {
                        if (TransferManager.TransferAction.isTransferring2()) {
                            context.startActivity(Intent(context, TransDataToPcProgressActivity::class.java))
                        } else {
                            val i = Intent(context, TransDataToPCActivity::class.java)
                            i.putExtra("host", v4ConfigJson)
                            context.startActivity(i)
                        }
                    }
                }
                // Reached for every flagged payload whatever its action, so flagged content never
                // reaches the web or default nodes.
                finishChain()
                return
            }
        } catch (ignore: Exception) {}
        passOn()
    }

    override fun getName(): String {
        return "PCTransferDataProceedNode"
    }

    companion object {
        private const val PC_INFO_FROM_FLAG = "OurPlayPc"
    }
}
