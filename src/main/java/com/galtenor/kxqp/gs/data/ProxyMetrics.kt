/*
 * A mutable holder for a proxy's speed score, speed group, node name and retry count, which
 * default to zero or empty.
 */
package com.galtenor.kxqp.gs.data

class ProxyMetrics {
    //代理加速评分
    var speedScore: Float = 0F

    //分组
    var speedLevel: Int = 0

    var nodeName: String = ""

    var retryTimes: Int = 0
}
