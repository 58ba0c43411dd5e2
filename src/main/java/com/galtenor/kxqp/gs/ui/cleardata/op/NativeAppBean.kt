/*
 * Holds an app's package, name, remark and three Long sizes (cache, data, code) plus a selection
 * flag exposed through Checkable2. Identity rests on pkgName and name alone, so the sizes, remark
 * and checked state never affect equality or hashing.
 */
package com.galtenor.kxqp.gs.ui.cleardata.op

import com.galtenor.kxqp.gs.appstore.recommend.base.Checkable2

class NativeAppBean(val pkgName: String, val name: String) : Checkable2 {
    var remark: String = ""
    var cacheSize = 0L
    var dataSize = 0L
    var codeSize = 0L
    /**
     * The JVM transient modifier makes serializers that honor it skip the selection state, so it
     * comes back false after a round trip.
     */
    @Transient
    private var checked: Boolean = false

    override fun isChecked(): Boolean {
        return checked
    }

    override fun check(checked: Boolean) {
        this.checked = checked
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NativeAppBean) return false

        if (pkgName != other.pkgName) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same two fields that equals compares, so equal beans always hash alike.
        return pkgName.hashCode() * 31 + name.hashCode()
    }

    override fun toString(): String {
        return "NativeAppBean(pkgName=$pkgName, name=$name)"
    }

    companion object

}
