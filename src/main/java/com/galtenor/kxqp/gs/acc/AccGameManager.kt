/*
 * Checks connectivity, requests a proxy configuration through ProxyConfigHelper.accGpProxy with
 * one retry, reports the node switch with its timing and node details, and broadcasts the
 * resulting state. Every path, including the offline one, ends with the same broadcast.
 */
package com.galtenor.kxqp.gs.acc

import android.content.Context
import android.content.Intent
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper
import com.galtenor.kxqp.gs.bean.SwitchProxyInfo
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.gs.util.SharedPrefsHelper

object AccGameManager {
    /**
     * 节点开关回报代理信息
     */
    @JvmStatic
    fun refreshProxyState(context: Context): Unit {
        // The action string is built from the app's own package name, so only receivers registered
        // for that exact action get the state extra.
        val accOkIntent = Intent(context.packageName + ".refresh.proxy.interface")
        val isConnected = NetworkStateUtils.isNetworkConnected(context)
        LogUtil2.d("AccGameManager", "NEW_GAME_ACC getProxyConfig $isConnected")
        if (!isConnected) {
            // -3 marks the offline case; no proxy request and no node report happen then.
            accOkIntent.putExtra("state", -3)
        } else {
            // Taken before both requests, so the reported duration covers the retry too.
            val startMs = System.currentTimeMillis()
            //当前节点的ip和端口
            val ipAddress: String = SharedPrefsHelper.open(
                context,
                "sp_config_vpn_regin_id"
            ).getString("sp_key_config_vpn_ip_and_port", "")
            BiUploadHelper.getInstance().reportSwitchNode(context, "", "", null, null, 0, null, null, null, null, null)
            var response = ProxyConfigHelper.accGpProxy(context, true, false)
            LogUtil2.d("AccGameManager", " NEW_GAME_ACC accGooglePlay1 response=$response")
            // A null response leaves state at 0, which the retry check treats like a response
            // whose state is 0.
            var state = 0
            if (response != null) {
                state = response.state
            }
            // There is exactly one retry. If the second call returns null, response becomes null,
            // state stays 0 and the second report below is skipped.
            if (state == 0) {
                response = ProxyConfigHelper.accGpProxy(context, true, false)
                LogUtil2.d("AccGameManager", " NEW_GAME_ACC accGooglePlay2 response=$response")
                if (response != null) {
                    state = response.state
                }
            }
            // Without a response no result report is sent, but the broadcast still goes out with
            // the state found so far.
            if (response != null) {
                val switchProxyInfo: SwitchProxyInfo = ProxyConfigHelper.getSwitchProxyInfo(
                    response.gameConfigBean,
                    null,
                    response.state
                )
                BiUploadHelper.getInstance().reportSwitchNode(
                    context,
                    "",
                    "", switchProxyInfo.isSucceed,
                    switchProxyInfo.failureReason,
                    (System.currentTimeMillis() - startMs).toInt(),
                    switchProxyInfo.nodeId,
                    switchProxyInfo.nodeArea,
                    switchProxyInfo.nodeType,
                    switchProxyInfo.pkg,
                    ipAddress
                )
            }
            accOkIntent.putExtra("state", state)
        }
        context.sendBroadcast(accOkIntent)
    }
}
