/*
 * A goods item passed between pages as a Parcelable. The price getters return the matching diamond
 * count instead of the stored price while DiamondManager reports diamonds shown. writeToParcel
 * sets rawPrices to get past that swap, and the Parcel constructor reads every field back in the
 * same order it was written.
 */
package com.galtenor.kxqp.gs.bean

import android.os.Parcel
import android.os.Parcelable
import com.galtenor.kxqp.gs.diamond.DiamondManager

/**
 * Only num is in the primary constructor, so the generated equals and hashCode compare num alone.
 * Two beans with the same num are equal even when their prices differ.
 */
data class PageTransGoodsBean(var num: Int = 0): GoodsBean(), Parcelable {

    var title: String? = null
    var give_num = 0
    /**
     * Marked transient, so serializers that honor the JVM flag skip it; Gson does so by default.
     */
    @Transient private var rawPrices = false
    var price = 0f
        get() {
           // Example: with price stored as 6.0 and diamond at 60, while diamonds are shown this
           // returns 60.0.
           return if (!rawPrices && DiamondManager.getInstance().isDiamondShown()) diamond.toFloat() else field
        }
    var vip_price = 0f
        get() {
            return if (!rawPrices && DiamondManager.getInstance().isDiamondShown()) vip_diamond.toFloat() else field
        }
    var subtract_price = 0f
        get() {
            return if (!rawPrices && DiamondManager.getInstance().isDiamondShown()) subtract_diamond.toFloat() else field
        }
    var with_month_price = 0f
        get() {
            return if (!rawPrices && DiamondManager.getInstance().isDiamondShown()) with_month_diamond.toFloat() else field
        }

    //上报的 type
    var sdkPayResultCodeForBi = 0
    /**
     * Defaults to 10 and is returned as type below.
     */
    var finalBuyType = 10
    override var diamond = 0
    var vip_diamond = 0
    var subtract_diamond = 0
    var with_month_diamond = 0
    var corner_mark: String? = null
    //是否选中
    var isChecked = false
    //是否默认选中
    var defaultSelected = false

    /**
     * The order of reads must match writeToParcel exactly, starting with num, and a change to one
     * side must be made on the other too. The setters store straight into the fields, since only
     * the getters are customized.
     */
    constructor(parcel: Parcel) : this(parcel.readInt()) {
        title = parcel.readString()
        give_num = parcel.readInt()
        price = parcel.readFloat()
        vip_price = parcel.readFloat()
        subtract_price = parcel.readFloat()
        with_month_price = parcel.readFloat()
        diamond = parcel.readInt()
        vip_diamond = parcel.readInt()
        subtract_diamond = parcel.readInt()
        with_month_diamond = parcel.readInt()
        corner_mark = parcel.readString()
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        isChecked = parcel.readByte() != 0.toByte()
        defaultSelected = parcel.readByte() != 0.toByte()
        finalBuyType = parcel.readInt()
    }

    override val type: Int get() {
        return finalBuyType
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(num)
        parcel.writeString(title)
        parcel.writeInt(give_num)
        // The stored prices are written, whatever the diamond display shows.
        rawPrices = true
        parcel.writeFloat(price)
        parcel.writeFloat(vip_price)
        parcel.writeFloat(subtract_price)
        parcel.writeFloat(with_month_price)
        // Reset so that later reads show diamond counts again.
        rawPrices = false
        parcel.writeInt(diamond)
        parcel.writeInt(vip_diamond)
        parcel.writeInt(subtract_diamond)
        parcel.writeInt(with_month_diamond)
        parcel.writeString(corner_mark)
        parcel.writeByte(if (isChecked) 1 else 0)
        parcel.writeByte(if (defaultSelected) 1 else 0)
        parcel.writeInt(finalBuyType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this object through the static CREATOR field that a companion with this name
     * produces.
     */
    companion object CREATOR : Parcelable.Creator<PageTransGoodsBean> {
        override fun createFromParcel(parcel: Parcel): PageTransGoodsBean {
            return PageTransGoodsBean(parcel)
        }

        override fun newArray(size: Int): Array<PageTransGoodsBean?> {
            return arrayOfNulls(size)
        }
    }
}
