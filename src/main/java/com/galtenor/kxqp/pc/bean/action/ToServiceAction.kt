/*
 * Message to the service carrying one of the codes below and, optionally, the game being
 * transferred.
 */
package com.galtenor.kxqp.pc.bean.action

import com.galtenor.kxqp.pc.bean.Trans2PCGameBean

data class ToServiceAction(val action: Int) {
    /** 正在被传输的PC游戏数据 */
    var pcGameBean: Trans2PCGameBean? = null

    /**
     * Both FINISH codes end the run and differ only in the cause.
     */
    companion object {
        /** 更新进度 */
        const val ACTION_PROGRESS = 1
        /** 更新状态 */
        const val ACTION_STATUS = 2
        /** 结束,没有需要再传输的 */
        const val ACTION_FINISH_COMPLETE = 3
        /** 结束,取消 */
        const val ACTION_FINISH_CANCELED = 4
        /** 向PC提交文件信息失败 */
        const val ACTION_POST_FILE_INFO_FAILED = 5

    }
}
