/*
 * Pairs a total byte size with the number of files it covers.
 */
package com.galtenor.kxqp.pc.bean

data class FileCountInfo(
    val fileTotalSize: Long,
    val fileCount: Int
)
