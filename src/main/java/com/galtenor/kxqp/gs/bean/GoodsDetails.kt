/*
 * Describes one goods entry, built either from a name and price or from a numeric id and type. All
 * four fields are carried across a Parcel whichever constructor was used.
 */
package com.galtenor.kxqp.gs.bean

import android.os.Parcel
import android.os.Parcelable

class GoodsDetails : Parcelable {
    var goodsId = 0
    var goodsType = 0

    /**
     * The transient modifier only affects JVM serialization; writeToParcel still writes these two
     * fields, so they survive parceling.
     */
    @Transient var name: String? = null
    @Transient var price = 0f

    /**
     * This leaves goodsId and goodsType at 0, while the id constructor leaves name null and price
     * 0.
     */
    constructor(name: String?, price: Float) {
        this.name = name
        this.price = price
    }

    constructor(goodsId: Int, goodsType: Int) {
        this.goodsId = goodsId
        this.goodsType = goodsType
    }


    /**
     * The write order is name, price, goodsId, goodsType, and it must match the Parcel
     * constructor, which reads by position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeFloat(price)
        parcel.writeInt(goodsId)
        parcel.writeInt(goodsType)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) {
        name = parcel.readString()
        price = parcel.readFloat()
        goodsId = parcel.readInt()
        goodsType = parcel.readInt()
    }

    companion object CREATOR : Parcelable.Creator<GoodsDetails> {
        override fun createFromParcel(parcel: Parcel): GoodsDetails {
            return GoodsDetails(parcel)
        }

        override fun newArray(size: Int): Array<GoodsDetails?> {
            return arrayOfNulls(size)
        }
    }
}
