package com.galtenor.kxqp.pc.bean

/**
 * 备份到PC的每个单独文件对应的bean
 * @param fileSize 文件大小
 */
data class Trans2PCFileBean(var fileSize: Long) {
    companion object {
        //主包
        const val FILE_TYPE_BASE_APK = "base"

        //分包对象
        const val FILE_TYPE_SPLIT_APK = "split"

        //OBB
        const val FILE_TYPE_OBB = "obb"

        //内数据
        const val FILE_TYPE_USER_DATA_INNER = "user_data_inner"

        //外数据
        const val FILE_TYPE_USER_DATA_EXTERNAL = "user_data_external"
    }
    //唯一ID
    var id: Long = 0
    //名称
    var fileName: String = ""
    //文件类型：base,split,obb,userData
    var fileType: String = ""
    //文件路径
    var filePath: String = ""
    //所属游戏
    var belongToGame: Long = 0L
    //文件已传输的大小（已备份的）
    var transferredSize: Long = 0L
    //文件是否需要压缩
    var needZip: Boolean = false
    //备份作为一个整体的文件个数
    var fileCount: Int = 1
    //单个文件备份的状态
    var transferStatus: TransferStatus = TransferStatus.IDLE
    //文件的md5
    var fileMd5: String = ""

    /**
     * A path ending in "/" is the only thing that marks a directory.
     */
    fun isDirectory() = filePath.endsWith("/")

}
