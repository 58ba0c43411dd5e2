/*
 * Bundles an optional VipGoodsBean and an optional PageTransGoodsBean into one Parcelable. It also
 * reports whether the VIP bean carries a price.
 */
package com.galtenor.kxqp.gs.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

data class GoodsBag(
    var vipGoodsBean: VipGoodsBean?,
    var transBean: PageTransGoodsBean?
) : Parcelable {
    /**
     * Either bean may be null; a null bean is written and read back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<VipGoodsBean>(VipGoodsBean::class.java.classLoader),
        parcel.readParcelable<PageTransGoodsBean>(PageTransGoodsBean::class.java.classLoader)
    )

    /**
     * The write order must match the constructor's read order: vipGoodsBean first, then transBean.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(vipGoodsBean, flags)
        parcel.writeParcelable(transBean, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns true only when vipGoodsBean is present and TextUtils.isEmpty finds its price
     * non-empty, so a null or zero-length price gives false. A null bean falls through to the run
     * block and returns false.
     */
    fun isVipGoods(): Boolean {
        return vipGoodsBean?.run {
            !TextUtils.isEmpty(price)
        } ?: kotlin.run {
            false
        }
    }

    companion object CREATOR : Parcelable.Creator<GoodsBag> {
        override fun createFromParcel(parcel: Parcel): GoodsBag {
            return GoodsBag(parcel)
        }

        override fun newArray(size: Int): Array<GoodsBag?> {
            return arrayOfNulls(size)
        }
    }
}
