/*
 * Holds one CDK promotion entry that Gson fills from the JSON keys named in the annotations, and
 * chooses which of its two activity links to open.
 */
package com.galtenor.kxqp.gs.bean

import com.google.gson.annotations.SerializedName

/**
 * The title property reads the JSON key indexCopywriting, not title.
 */
data class CDKBean(
    @SerializedName("id")
    val id: Int,
    @SerializedName("pkg")
    val pkg: String = "",
    @SerializedName("indexCopywriting")
    val title: String,
    @SerializedName("indexUrl")
    val indexUrl: String,
    @SerializedName("indexImage")
    var indexImage: String?,
    @SerializedName("appDetailImage")
    val appDetailImage: String,
    @SerializedName("appDetailUrl")
    val appDetailUrl: String,
    @SerializedName("cdkActUrl")
    var cdkActUrl: String,
    @SerializedName("hadCdkUrl")
    val hadCdkUrl: String,
    @SerializedName("vipActImage")
    val vipActImage: String,
    @SerializedName("limitNum")
    val limitNum: Int,
) {
    /**
     * Falls back to hadCdkUrl only when cdkActUrl is an empty string; a non-empty cdkActUrl always
     * wins.
     */
    fun getOpenUrl() : String = cdkActUrl.ifEmpty { hadCdkUrl }
}
