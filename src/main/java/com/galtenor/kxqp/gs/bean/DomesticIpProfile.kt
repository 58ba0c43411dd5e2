/*
 * Gson-mapped profile holding a url, its md5 string and an Int read from the JSON key switch.
 */
package com.galtenor.kxqp.gs.bean

import com.google.gson.annotations.SerializedName

data class DomesticIpProfile(@SerializedName("url")
                        var url: String,
                        @SerializedName("md5")
                        var md5: String,
                        @SerializedName("switch")
                        var switch: Int)
