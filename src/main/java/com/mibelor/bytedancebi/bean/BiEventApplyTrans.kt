package com.mibelor.bytedancebi.bean

import com.mibelor.bytedancebi.base.AppBaseInfo

/**
 * 申请联机
 * @param failure_reason 申请联机失败原因:%param%
 * @param is_succeed 是否跳转
 * @param entrance_type 入口场景
 */
data class BiEventApplyTrans(val is_succeed: String) : AppBaseInfo() {
    /**
     * Both fields stay null unless set after construction; only is_succeed is required.
     */
    var failure_reason: String? =null
    var entrance_type: String? =null
}
