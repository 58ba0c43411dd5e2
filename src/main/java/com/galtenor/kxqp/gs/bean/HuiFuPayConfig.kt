/*
 * Gson-mapped holder for the nullable toUrl and toId values.
 */
package com.galtenor.kxqp.gs.bean

import com.google.gson.annotations.SerializedName

data class HuiFuPayConfig(
    @SerializedName("toUrl") var toUrl: String?,
    @SerializedName("toId") var toId: String?
)
