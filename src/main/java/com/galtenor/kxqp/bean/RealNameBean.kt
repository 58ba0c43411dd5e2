/*
 * Single-field data class carrying the copywriting text.
 */
package com.galtenor.kxqp.bean

data class RealNameBean(
    val copywriting: String
)
