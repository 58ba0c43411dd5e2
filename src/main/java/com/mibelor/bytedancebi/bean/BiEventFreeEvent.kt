/*
 * Holds the fields of one BI event record, on top of AppBaseInfo's shared fields.
 */
package com.mibelor.bytedancebi.bean

import com.mibelor.bytedancebi.base.AppBaseInfo

class BiEventFreeEvent : AppBaseInfo() {

    var is_succeed: String = ""
    var failure_reason: Long = 0
    var goods_type: String? = null
    var order_type: String? = null
    var event_free_vip_from: String? = null
    var change_method: String? = null
}
