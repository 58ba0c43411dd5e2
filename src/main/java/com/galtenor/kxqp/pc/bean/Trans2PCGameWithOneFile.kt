package com.galtenor.kxqp.pc.bean

import androidx.room.Embedded

/** 传输游戏和对应文件的需要的信息 */
data class Trans2PCGameWithOneFile(
    @Embedded
    val gameWithFiles: Trans2PCGameWithFiles,
    @Embedded
    val file: Trans2PCFileBean
) {
}
