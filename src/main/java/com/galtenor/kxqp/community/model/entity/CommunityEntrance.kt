/*
 * Holds a community entry's display data. Only id is a constructor property, so equals, hashCode
 * and copy use id alone.
 */
package com.galtenor.kxqp.community.model.entity

import com.zero.support.core.api.ApiManager2

data class CommunityEntrance(
    val id: Int,
) {
    var title: String = ""
    var cover: String = ""
    var level: Int = 0
    var host: String = ""
    var experience: Int = 0
    var popularity: Int = 0
    var members: Int = 0
    var postNum: Int = 0
    var createAt: String = ""
    var icon: String = ""
    var hasVoiceRoom: Boolean = false
    /**
     * Serializes the whole object to JSON with ApiManager2's Gson.
     */
    override fun toString(): String {
        return ApiManager2.gson().toJson(this)
    }
}
