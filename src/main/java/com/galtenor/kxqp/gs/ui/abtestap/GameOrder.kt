/*
 * Holds a package name plus a selection flag and an orderId. Only packageName is parceled, so an
 * unparceled copy is unselected with orderId 0.
 */
package com.galtenor.kxqp.gs.ui.abtestap

import android.os.Parcel
import android.os.Parcelable

class GameOrder(val packageName: String?) : Parcelable {

    private val SELECTED_TRUE = 1
    private val SELECTED_FALSE = 0
    private var select = SELECTED_FALSE
    var orderId = 0

    constructor(parcel: Parcel) : this(parcel.readString())

    fun select() {
        select = SELECTED_TRUE
    }

    fun deselect() {
        select = SELECTED_FALSE
    }

    /**
     * select and orderId are not written, and the Parcel constructor reads back only this string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameOrder> {
        override fun createFromParcel(parcel: Parcel): GameOrder {
            return GameOrder(parcel)
        }

        override fun newArray(size: Int): Array<GameOrder?> {
            return arrayOfNulls(size)
        }
    }
}
