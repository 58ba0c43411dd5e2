/*
 * Contract for list items that keep their own checked flag, which the adapters read and write.
 */
package com.galtenor.kxqp.gs.appstore.recommend.base

/**
 * @Desc: 可选中的数据项
 */
interface Checkable2 {
    fun check(checked: Boolean)
    fun isChecked(): Boolean
}
