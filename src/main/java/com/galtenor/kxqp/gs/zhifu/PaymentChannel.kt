/*
 * Gson model of one selectable payment channel from the channel list, holding ids, a display name,
 * a local icon resource, a default flag and an optional corner mark. It implements Checkable2 so
 * that a list can mark which channel is selected. That selection flag is kept out of equality and
 * hashing.
 */
package com.galtenor.kxqp.gs.zhifu

import com.galtenor.kxqp.gs.appstore.recommend.base.Checkable2
import com.google.gson.annotations.SerializedName

/**
 * Describe : 支付渠道
 * paySceneId	int	支付场景id
 * payTypeId	int	支付方式
 * typeId	int	类型id
 * payShowName	string	显示名称
 * 指定当前类字段为Transient，不参与序列化
 */
class PaymentChannel(
    @SerializedName(value = "paySceneId") val paySceneId: Int,
    @SerializedName(value = "payTypeId") val payTypeId: Int,
    @SerializedName(value = "typeId") val typeId: Int,
    @SerializedName(value = "payShowName") var payShowName: String,
    var iconRes: Int,
    @SerializedName(value = "default") private val isDefault: Int = 0,
    @SerializedName(value = "cornerMark") val cornerMark: String? = null
) :
    Checkable2 {
    /**
     * Transient keeps the selection flag out of Gson serialization, so a channel parsed from the
     * server starts unchecked.
     */
    @Transient
    private var checked: Boolean = false

    override fun isChecked(): Boolean {
        return checked
    }

    override fun check(checked: Boolean) {
        this.checked = checked
    }

    /**
     * Equality compares every constructor value, including iconRes and isDefault, so two entries
     * that differ only in selection state are still equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PaymentChannel) {
            return false
        }
        if (paySceneId != other.paySceneId) return false
        if (payTypeId != other.payTypeId) return false
        if (typeId != other.typeId) return false
        if (payShowName != other.payShowName) return false
        if (iconRes != other.iconRes) return false
        if (isDefault != other.isDefault) return false
        if (cornerMark != other.cornerMark) return false

        return true
    }

    override fun hashCode(): Int {
        var result = paySceneId
        result = 31 * result + payTypeId
        result = 31 * result + typeId
        result = 31 * result + payShowName.hashCode()
        result = 31 * result + iconRes
        result = 31 * result + isDefault
        result = 31 * result + (cornerMark?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PaymentChannel(channel=$paySceneId, payTypeId=$payTypeId, typeId=$typeId, name=$payShowName, iconRes=$iconRes, isDefault=$isDefault, cornerMark=$cornerMark)"
    }

}
