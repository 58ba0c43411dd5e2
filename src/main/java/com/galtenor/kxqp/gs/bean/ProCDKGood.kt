/*
 * Describes one goods entry in a coupon's goods area, read with Gson using the serialized names
 * shown. Server selection comes from the integer isSelect, while local selection is a SelectType
 * that starts at DEFAULT and is switched between SELECTED and UNSELECTED by setLocalSelect. An
 * entry with no description image counts as empty.
 */
package com.galtenor.kxqp.gs.bean

import com.google.gson.annotations.SerializedName

/**
 * 商品优惠券的商品区域
 */
data class ProCDKGood(
    //商品描述图片
    @SerializedName("imageContent")
    var imageContent: String?,
    //商品描述图标
    @SerializedName("imageFlag")
    var imageFlag: String?,
    //商品描述图标左上角小标签
    @SerializedName("imageCorner")
    var imageCorner: String?,
    //是否勾选
    @SerializedName("isSelect")
    var isSelect: Int,
    //改商品选中文案描述（示例：每月额外赠送xxx天）
    @SerializedName("couponCopywriting")
    var couponCopywriting: String?,
    //该商品抵扣金额
    @SerializedName("deductMoney")
    var deductMoney: Float,
    //本地的选中状态
    @SerializedName("localSelect")
    var localSelect: SelectType = SelectType.DEFAULT,
    //商品耗卡类型
    @SerializedName("matchId")
    var matchId: Int = 0
) {

    /**
     * The no-argument form gives null text fields, zero for isSelect and deductMoney, DEFAULT
     * local selection, and matchId 0 from its default.
     */
    constructor() : this(null, null, null, 0, null, 0f, SelectType.DEFAULT)

    //服务器选择状态
    fun getServerSelect(): Boolean {
        // Only exactly 1 counts as selected, so 0 or 2 both read as false.
        return isSelect == 1
    }

    //没有商品描述图片时视为空
    fun isEmpty(): Boolean {
        return imageContent.isNullOrEmpty()
    }

    //默认没有选择状态
    fun isDefaultLocalSelect(): Boolean {
        return localSelect == SelectType.DEFAULT
    }

    //本地选择状态
    fun isLocalSelect(): Boolean {
        return localSelect == SelectType.SELECTED
    }

    //本地非选中状态
    fun isLocalUnSelect(): Boolean {
        return localSelect == SelectType.UNSELECTED
    }

    //设置本地选择或者非选择的状态
    fun setLocalSelect(selectType: Boolean) {
        localSelect = if (selectType) SelectType.SELECTED else SelectType.UNSELECTED
    }
}
