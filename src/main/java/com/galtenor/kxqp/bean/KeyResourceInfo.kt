/*
 * Describes key resource files by version, pathType and a list of path and MD5 pairs; only version
 * takes part in data class equality.
 */
package com.galtenor.kxqp.bean

import com.google.gson.annotations.SerializedName

/**
 *  描述: 密钥资源信息
 */
data class KeyResourceInfo(
    @SerializedName("version")
    val version:Int
){
    @SerializedName("keyFileList")
    var keyFileList: List<ResourceKeyFile>? = null
    @SerializedName("pathType")
    var pathType: Int = 0


    class ResourceKeyFile{
        @SerializedName("filePath")
        var filePath: String? = null
        @SerializedName("fileMd5")
        var fileMd5: String? = null
    }
}
