/*
 * Both values default to -1 when a caller leaves them out.
 */
package com.galtenor.kxqp.bean

data class LaunchState(
    var apkFrom: Int = -1,
    var appOrGame: Int = -1
)
