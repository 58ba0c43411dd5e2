/*
 * The constants give the two values completeLog is expected to take.
 */
package com.galtenor.kxqp.bean

data class LogSwitchBean(
    val completeLog: Int
) {
    companion object {
        const val OPEN = 1
        const val CLOSE = 0
    }
}
