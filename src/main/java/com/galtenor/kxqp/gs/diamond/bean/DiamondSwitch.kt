/*
 * Describes how a diamond entry is shown: a showType, which the SHOW_TYPE constants name, and an
 * item URL.
 */
package com.galtenor.kxqp.gs.diamond.bean

import com.zero.support.core.api.ApiManager2

data class DiamondSwitch(val showType: Int){

    var showItemUrl: String = ""

    companion object {
        const val SHOW_TYPE_DEFAULT = 0
        const val SHOW_TYPE_H5 = 1
        const val SHOW_TYPE_KEEP = 2
    }

    /**
     * Serializes the object to JSON through the shared Gson instance instead of the data-class
     * default.
     */
    override fun toString(): String {
        return ApiManager2.getGson().toJson(this)
    }
}
