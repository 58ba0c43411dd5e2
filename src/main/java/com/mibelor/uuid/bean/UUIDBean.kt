package com.mibelor.uuid.bean

/**
 * The user id the server gives this device; "" when none was had.
 */
data class UUIDBean(val userId: String)
