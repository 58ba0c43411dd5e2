/*
 * Gson-mapped response holding an ok flag and an integer count.
 */
package com.galtenor.kxqp.community.model.entity

import com.google.gson.annotations.SerializedName

class BooleanResult {
    @JvmField
    @SerializedName("ok")
    var ok: Boolean = false
    @JvmField
    @SerializedName("steps")
    var reqTeamsInterval: Int = 0
}
