/*
 * Adapter list item bundling a tag, an image, child requirements from the JSON list key, a planet
 * id and a WechatGroup, shown with view type 43.
 */
package com.galtenor.kxqp.community.model.entity

import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.im.entity.WechatGroup
import com.google.gson.annotations.SerializedName

data class GameMaps(
    @SerializedName("list") val maps: List<TeamRequirementChild>?,
    var tagId: Int = 0,
    var tagName: String?,
    val img: String?,
    var planetId: Int = 0,
    var wechatGroup: WechatGroup?,
):AdapterItem {
    override fun areItemsTheSame(data: AdapterItem): Boolean {
        // A non-GameMaps argument makes compreTo null. A null never equals an Int, so the result
        // is then false.
        val compreTo = data as? GameMaps
        return compreTo?.planetId == planetId
    }

    override fun areContentsTheSame(data: AdapterItem): Boolean {
        // Data-class equality compares all constructor fields.
        return this == data
    }

    override fun getItemViewType(): Int {
        return 43
    }
}
