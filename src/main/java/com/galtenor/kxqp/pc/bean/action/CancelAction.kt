package com.galtenor.kxqp.pc.bean.action

import com.galtenor.kxqp.pc.bean.TransferStatus

/**
 * 取消的Action
 */
data class CancelAction(val cancel:Boolean,val groupId:Int,val pkg:String) {
    /** 暂停或者取消的原因 */
    var reason:TransferStatus = TransferStatus.CANCELED
}
