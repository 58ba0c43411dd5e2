/*
 * Holds one IP and port's latency test; body fields such as delay are left out of data-class
 * equality and copy.
 */
package com.galtenor.kxqp.gs.bean

/**
 * @Description 保存某个ip的延迟测试结果
 */
data class PingIpResult(
        val ip: String,
        val port: Int,
        val city: String?,
        val lineDelay: Int//线路延迟
) {
    //延迟时间
    var delay: Float = 0F
    var startTime: LongArray? = null
    var endTime: LongArray? = null
    //每次ping丢包的数量
    var pingLostCount: Int = 0
}
