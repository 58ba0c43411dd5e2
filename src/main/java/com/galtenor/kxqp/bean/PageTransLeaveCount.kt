package com.galtenor.kxqp.bean

import com.google.gson.annotations.SerializedName

/**
 * {"leave_num":0}
 */
data class PageTransLeaveCount(
    @SerializedName("leave_num")
    val leaveNum: Int
)
