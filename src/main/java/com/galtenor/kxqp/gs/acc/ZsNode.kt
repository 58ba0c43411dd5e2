/*
 * Gson-mapped record for one server node, holding its address, port, credentials, method, timing,
 * ISP, region and VIP fields, all read through getters. isValid checks whether the fields needed
 * to connect are present.
 */
package com.galtenor.kxqp.gs.acc

import com.google.gson.annotations.SerializedName

/**
 * zs 返回的节点
 */
data class ZsNode(
    @SerializedName("server") private var server: String?,
    @SerializedName("server_port") private var serverPort: Int,
    @SerializedName("region") private var region: String?,
    @SerializedName("password") private var password: String?,
    @SerializedName("method") private var method: String?,
    @SerializedName("timeout") private var timeout: Int,
    @SerializedName("pluginOptions") private var pluginOptions: String?,
    @SerializedName("isp") private var isp: String?,
    @SerializedName("nodeRegion") private var nodeRegion: String?,
    @SerializedName("isVip") private var isVip: Int,
    @SerializedName("udpDetectPort") private var udpPingPort: Int
) {

    /**
     * Built with a string template, so server "a" and port 80 give "a:80", and a null server gives
     * "null:80".
     */
    fun getAddress(): String = "${server}:${serverPort}"

    fun getIsp(): String? = isp

    fun getMethod(): String? = method

    fun getNodeRegion(): String? = nodeRegion

    fun getPassword(): String? = password

    fun getPluginOptions(): String? = pluginOptions

    fun getRegion(): String? = region

    fun getServer(): String? = server

    fun getServerPort(): Int = serverPort

    fun getTimeout(): Int = timeout

    fun getUdpPingPort(): Int = udpPingPort

    /**
     * Requires a positive port and non-blank server, password and method. Timeout, region, plugin
     * options and isVip are not checked.
     */
    fun isValid():Boolean{
        return !server.isNullOrBlank() && serverPort > 0 && !password.isNullOrBlank()
                && !method.isNullOrBlank()
    }

    fun getIsVip(): Int = isVip
}
