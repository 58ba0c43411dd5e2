/*
 * Keeps lead-VIP data in memory in one shared object: a flag, an optional bean, and two maps keyed
 * by package name, with helpers only for the private game-state map.
 */
package com.galtenor.kxqp.gs.helper

import com.galtenor.kxqp.gs.bean.LeadVipBean

/**
 * 引流 VIP 状态缓存
 */
object LeadVipStateHolder {

    /** 是否记录为引流 vip */
    var leadVipFlag: Boolean = false

    var leadVipBean: LeadVipBean? = null

    /** 记录应用的状态（key: 包名） */
    private val gameStateMap: MutableMap<String, Boolean> = mutableMapOf()

    /** 按包名记录的标记（key: 包名） */
    val pkgFlagMap: MutableMap<String, Boolean> = mutableMapOf()

    fun putGameState(gamePkg: String, plugin: Boolean) {
        gameStateMap[gamePkg] = plugin
    }

    fun hasGameState(pkg: String): Boolean = gameStateMap.containsKey(pkg)

    /**
     * Unknown packages read as false, so only hasGameState tells them apart from a stored false.
     */
    fun getGameState(gamePkg: String): Boolean = gameStateMap[gamePkg] ?: false

    fun toggleGameState(gamePkg: String) {
        val plugin = gameStateMap[gamePkg] ?: false
        gameStateMap[gamePkg] = !plugin
    }

    /** 用当前 leadVipFlag 记录该包的状态 */
    fun applyLeadVipFlag(pkg: String) {
        // Copies the flag's current value; later changes to leadVipFlag leave stored entries
        // unchanged.
        gameStateMap[pkg] = leadVipFlag
    }
}
