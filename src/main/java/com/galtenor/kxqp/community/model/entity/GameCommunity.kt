/*
 * Pairs a package name with an id; both defaulted, allowing no-argument construction.
 */
package com.galtenor.kxqp.community.model.entity

data class GameCommunity(val pkgName: String = "", val id: Int = 0)
