package com.mibelor.uuid.bean

/**
 * Envelope of the id server's answers: code 1 is success.
 */
data class ResponseData<T>(
    val code: Int = 0,
    val msg: String? = null,
    val data: T? = null
)
