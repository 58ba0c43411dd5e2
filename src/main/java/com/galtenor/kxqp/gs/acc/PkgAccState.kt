/*
 * Pairs a package name with its acceleration state text; an empty string counts as no state.
 */
package com.galtenor.kxqp.gs.acc

data class PkgAccState(
    val pkg: String,
    val accState: String
) {
    companion object

    // 按内容比较
    val isAccStateEmpty: Boolean
        get() = accState == ""

    override fun toString(): String {
        return "$pkg, accState=$accState)"
    }
}
