package com.mibelor.bytedancebi.bean

import com.mibelor.bytedancebi.base.AppBaseInfo

/**
 * 耗时统计启动时间统计打点
 * @param current_situation 当前运行情况
 * @param is_suspend 是否成功跳转
 * @param function_name function_name
 * @param resource_size 资源大小
 */
data class BiEventTimeStatistic(val current_situation: String) : AppBaseInfo() {
    /**
     * Only current_situation is in the constructor, so only it takes part in the data-class equals
     * and toString.
     */
    var kit_duration: Long = 0
    var is_succeed: String? = null
    var is_suspend: String? = null
    var function_name: String? = null
    var resource_size = 0
    var is_function_background: String? = null
}
