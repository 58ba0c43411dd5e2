/*
 * Carries a friends-pay order between Android components as a Parcelable: five nullable string
 * fields, a float amount and a list of GoodsDetails. The Parcel constructor reads fields back by
 * position, so its order must match writeToParcel's order. The list is written as a count followed
 * by each item.
 */
package com.galtenor.kxqp.gs.bean

import android.os.Parcel
import android.os.Parcelable

data class FriendsPayParams(
    val goodsId: String?,
    val goodsType: String?,
    val num: String?,
    val couponId: String?,
    val isAct: String?,
    val payAmount: Float,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readFloat()
    ) {
        // This is the item count written by writeToParcel; a zero or negative count leaves
        // multiGoods empty.
        val count = parcel.readInt()
        if (count > 0) {
            if (multiGoods == null) multiGoods = mutableListOf()
            for (i in 0 until count) {
                val goods: GoodsDetails? = parcel.readParcelable(
                    FriendsPayParams::class.java.classLoader
                )
                // Null entries are dropped, so the rebuilt list can be shorter than count.
                goods?.let { multiGoods.add(it) }
            }
        }
    }

    /**
     * Declared outside the primary constructor, so equals, hashCode, toString and copy ignore it;
     * it is already an empty list when the Parcel constructor's body runs.
     */
    var multiGoods: MutableList<GoodsDetails> = mutableListOf()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goodsId)
        parcel.writeString(goodsType)
        parcel.writeString(num)
        parcel.writeString(couponId)
        parcel.writeString(isAct)
        parcel.writeFloat(payAmount)
        parcel.writeInt(multiGoods.size)
        for (item in multiGoods) {
            parcel.writeParcelable(item, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FriendsPayParams> {
        override fun createFromParcel(parcel: Parcel): FriendsPayParams {
            return FriendsPayParams(parcel)
        }

        override fun newArray(size: Int): Array<FriendsPayParams?> {
            return arrayOfNulls(size)
        }
    }
}
