/*
 * Records a file's id, name, the offset to resume from and its upload state code.
 */
package com.galtenor.kxqp.pc.bean

data class RangeBean(val fileId: Long, val fileName: String, val resumePoint: Long, val upStatus: Int) {
    companion object {
        const val UP_STATUS_NONE = 0
        const val UP_STATUS_SUCCEED = 1
        const val UP_STATUS_PART = 2
    }
}
