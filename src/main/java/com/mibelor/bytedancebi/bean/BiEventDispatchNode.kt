package com.mibelor.bytedancebi.bean

import com.mibelor.bytedancebi.base.AppBaseInfo

/**
 * 节点缓存
 * @param node_ID 节点缓存入口标记:%param%
 * @param regin_name 不同城市名称首字母:%param%
 * @param node_selected 筛选出来后缓存
 * @param node_backup 备用节点节点名
 */
object BiEventDispatchNode : AppBaseInfo() {
    val node_ID = "node_ID"
    val regin_name = "regin_name"

    val node_selected = "node_selected"
    val node_selected_delay_local = "node_selected_delay_local"
    val node_selected_delay_server = "node_selected_delay_server"


    /**
     * Backup keys hold a %s placeholder and must be formatted, e.g. String.format(node_backup, 1)
     * gives "node_backup_1"; selected-node keys are used as-is.
     */
    val node_backup = "node_backup_%s"
    val node_backup_delay_local = "node_backup_%s_delay_local"
    val node_backup_delay_server = "node_backup_%s_delay_server"

    val error_msg = "error_msg"
}
