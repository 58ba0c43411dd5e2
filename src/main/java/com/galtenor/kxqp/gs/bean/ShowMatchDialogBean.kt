/*
 * Wraps one isMatch flag; the companion names its two known values, 1 and 0.
 */
package com.galtenor.kxqp.gs.bean

data class ShowMatchDialogBean(
    val isMatch: Int
) {
    companion object {
        /**
         * 提示显示的状态
         */
        const val SHOW = 1

        /**
         * 不显示的状态
         */
        const val NOT_SHOW = 0
    }
}
