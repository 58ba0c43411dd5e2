/*
 * Bundles the arguments for a proxy node switch: context, package, local port, the main node plus
 * optional login, down and ws nodes, a multi-region list, route mode and scene. The kill and force
 * flags default to false.
 */
package com.galtenor.kxqp.gs.bean

import android.content.Context
import com.galtenor.kxqp.gs.acc.ZsMultiRegionNode
import com.galtenor.kxqp.gs.acc.ZsNode
import kotlin.jvm.JvmField

/**
 * 切换节点请求参数的封装
 */
data class SwitchProxyReq(
    @JvmField var context: Context,
    @JvmField val pkgName: String? = null,
    @JvmField val localPort: String,
    @JvmField var node: ZsNode,
    @JvmField var loginNode: ZsNode?,
    @JvmField var downNode: ZsNode?,
    @JvmField var wsNode: ZsNode?,
    @JvmField var multiRegion: List<ZsMultiRegionNode>?,
    @JvmField var routeMode: String?,
    @JvmField var scene: String,
    @JvmField var killOnlyGp: Boolean = false,
    @JvmField var killGoogleAffinity: Boolean = false,
    @JvmField var forceSwitch: Boolean = false
) {
    //备用线路相关信息
    @JvmField var downNodeBackup: ZsNode? = null
    /**
     * Like downNodeBackup, these backups start null and sit outside the primary constructor, so
     * data-class equals, hashCode, toString and copy ignore them.
     */
    @JvmField var loginNodeBackup: ZsNode? = null
    @JvmField var nodeBackup: ZsNode? = null
    @JvmField var wsNodeBackup: ZsNode? = null
}
