/*
 * Extends CommunityDetail with a board name read from the JSON key plateName.
 */
package com.galtenor.kxqp.community.model.entity

import com.google.gson.annotations.SerializedName

/**
 * 版块详情
 */
class PlanetClassifyDetail : CommunityDetail() {
    @JvmField
    @SerializedName("plateName")
    var classifyName: String? = null
}
