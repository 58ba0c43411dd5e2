/*
 * Declared as a fun interface, so a Kotlin lambda can supply this boolean result callback.
 */
package com.galtenor.kxqp.community.listerner

fun interface ResultListener {
    fun onResult(success: Boolean)
}
