package com.android.socket

/**
 * One line on the push socket: its type ("notification", "command", "heartbeat", ...) and its JSON
 * data.
 */
data class SocketMessage(
    val type: String,
    val data: String?
)
