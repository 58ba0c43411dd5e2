package com.mibelor.bytedancebi.bean

import com.mibelor.bytedancebi.base.AppBaseInfo

/**
 * 功能展示事件
 * @param function_name function_name
 * @param sub_function_name 当前功能下子功能
 * @param sub_feature 子功能开通情况
 */
class BiEventFeatureDisplay : AppBaseInfo() {
    /**
     * All fields are optional and stay null until set.
     */
    var function_name: String? = null
    var sub_function_name: String? = null
    var sub_feature: String? = null
}
