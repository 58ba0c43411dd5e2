/*
 * Pairs a package name with a play time; equality covers both.
 */
package com.galtenor.kxqp.community.model.entity

data class GamePlayedTimeBean(
    val packageName: String,
    val playTime: Int
)
