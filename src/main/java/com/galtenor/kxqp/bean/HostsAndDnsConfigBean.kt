/*
 * Holds a DNS setting, whose dnsType matches a DNS_TYPE constant, and a list of host entries.
 */
package com.galtenor.kxqp.bean

import com.google.gson.annotations.SerializedName

class HostsAndDnsConfigBean {

    var dnsCfg: DNS? = null

    var hostCfg: List<Hosts>? = null


    /**
     * The JSON key host fills ip; domain sits outside the constructor, so data class equality
     * ignores it.
     */
    data class Hosts(
        @SerializedName("host")
        val ip: String, // IP 地址
    ) {
        // 可选的域名或主机名（可能为 null）
        var domain: String? = null
    }


    data class DNS(
        val dnsType: Int
    ) {

        var defaultList: List<String>? = null

        companion object {
            // DNS 类型常量
            const val DNS_TYPE_DEFAULT = 0  // 默认 DNS
            const val DNS_TYPE_LOCAL = 1  // 本地 DNS
            const val DNS_TYPE_CUSTOMIZE = 2 // 自定义 DNS
        }
    }
}
