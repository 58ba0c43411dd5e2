/*
 * Holds the returned node list; proxyList stays null when the response omits it.
 */
package com.galtenor.kxqp.bean

import com.galtenor.kxqp.gs.bean.ReginBeanIpInfo

/**
 * 描述: 通过地区获取区下节点列表结果
 */
class ProxyServerRegionNodesResult {
    var proxyList: List<ReginBeanIpInfo>? = null
}
