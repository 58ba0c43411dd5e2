package com.galtenor.kxqp.community.model.entity

import com.google.gson.annotations.SerializedName

/**
 * @Dec 奖励实体
 */
data class Lots(
    @SerializedName("category")
    val category: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("type")
    val type: Int
)
