/*
 * Groups the data entries of one app. OpAppBean holds a package, a name, an optional icon path, a
 * mutable total size and a list of OpAppDataBean entries, each with its own package, display text,
 * type code and size. The outer bean's equality ignores size and apps, so beans with different
 * entries still compare equal. The inner bean includes its mutable size in equality and hashing.
 */
package com.galtenor.kxqp.gs.ui.cleardata.op

class OpAppBean(val pkg: String, val name: String, val iconPath: String?) {
    /**
     * Not computed from apps within this class; whoever fills the list must set it separately.
     */
    var size = 0L
    val apps = mutableListOf<OpAppDataBean>()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpAppBean) return false

        if (pkg != other.pkg) return false
        if (name != other.name) return false
        if (iconPath != other.iconPath) return false

        return true
    }

    override fun hashCode(): Int {
        var result = pkg.hashCode()
        result = 31 * result + name.hashCode()
        // A null iconPath contributes 0, consistent with equals treating two null paths as equal.
        result = 31 * result + (iconPath?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OpAppBean(pkg=$pkg, name=$name, iconPath=$iconPath)"
    }

    class OpAppDataBean(val pkg: String, val displayContent: String, val type: Int, var size: Long) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OpAppDataBean) return false

            if (pkg != other.pkg) return false
            if (displayContent != other.displayContent) return false
            if (type != other.type) return false
            if (size != other.size) return false

            return true
        }

        override fun hashCode(): Int {
            var result = pkg.hashCode()
            result = 31 * result + displayContent.hashCode()
            // Because size is a var, changing it changes this hash, so an entry should not be
            // resized while it is stored in a hash-based set or map.
            result = 31 * result + type
            result = 31 * result + size.hashCode()
            return result
        }

        override fun toString(): String {
            return "OpAppDataBean(pkg=$pkg, displayContent=$displayContent, type=$type, size=$size)"
        }

        companion object

    }
}
