/*
 * Maps JSON is_get to isGet and slogan to tips, which equality ignores.
 */
package com.galtenor.kxqp.bean

import com.google.gson.annotations.SerializedName

data class PageTransHasType(
    @SerializedName("is_get")
    val isGet: Int
) {

    @SerializedName("slogan")
    var tips: String? = null

}
