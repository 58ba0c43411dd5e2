/*
 * Request body sending vip, default 0, and region under the same JSON keys.
 */
package com.galtenor.kxqp.bean

import com.google.gson.annotations.SerializedName

/**
 * 描述: 通过地区获取区下节点列表
 */
class ProxyServerRegionNodesRequest {
    @SerializedName("vip")
    var vip = 0

    @SerializedName("region")
    var region = ""
}
