/*
 * Describes one selectable pay way by type and name, with a corner mark and an icon, and tracks
 * its checked state through Checkable2.
 */
package com.galtenor.kxqp.gs.diamond.bean

import com.galtenor.kxqp.gs.appstore.recommend.base.Checkable2

data class PayWayItem(val type: Int, val name: String): Checkable2 {

    var cornerMark: String = ""

    var icon: Int = 0

    override fun isChecked(): Boolean {
        return checked
    }

    override fun check(checked: Boolean) {
        this.checked = checked
    }

    /**
     * Declared in the class body, so checked is left out of equals, hashCode and toString.
     */
    private var checked = false

    var checkedBySys: Boolean = true
}
