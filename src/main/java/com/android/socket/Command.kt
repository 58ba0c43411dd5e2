package com.android.socket

/**
 * 命令
 */
data class Command(
    val id: String,
    /**
     * 命令
     */
    val command: String,
    /**
     * 内容
     */
    private val data: String?
)
