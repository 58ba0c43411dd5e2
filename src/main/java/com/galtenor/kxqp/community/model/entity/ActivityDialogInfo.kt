/*
 * Gson-mapped dialog data. The JSON key "button" fills btnName, and each string stays null when
 * its key is absent.
 */
package com.galtenor.kxqp.community.model.entity

import com.google.gson.annotations.SerializedName

data class ActivityDialogInfo(
        @SerializedName("id")
        val id: Int,

        @SerializedName("title")
        val title: String?,

        @SerializedName("content")
        val content: String?,

        @SerializedName("button")
        val btnName: String?,

        @SerializedName("url")
        val url: String?
)
