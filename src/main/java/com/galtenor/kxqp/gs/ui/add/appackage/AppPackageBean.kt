/*
 * Holds one scan result, which may be an apk, an xapk or a split-apk folder; equality and hashing
 * use only filePath.
 */
package com.galtenor.kxqp.gs.ui.add.appackage

import android.graphics.drawable.Drawable

class AppPackageBean(val filePath: String) {
    var name: String = ""
    /**
     * 1 is xapk, 2 is apk, 3 is a split-apk folder; 0 until the scanner sets it.
     */
    var type: Int = 0
    var size: Long = 0
    /**
     * Set only for type 3, as the number of apks in the folder.
     */
    var count: Int = 0
    var lastModified: Long = 0
    var icon: Drawable? = null
    /**
     * Stays empty except for apks whose archive was parsed.
     */
    var packageName: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppPackageBean) return false
        if (filePath != other.filePath) return false
        return true
    }

    override fun hashCode(): Int = filePath.hashCode()

    override fun toString(): String = "AppPackageBean(filePath=$filePath)"
}
