/*
 * Nullable name/value string pair that can be passed through an Android Parcel. CREATOR rebuilds
 * each instance through the Parcel constructor, which reads the strings back in the order
 * writeToParcel writes them.
 */
package com.galtenor.kxqp.community.model.entity

import android.os.Parcel
import android.os.Parcelable

data class MapResult(
    val name: String?,
    val value: String?
) : Parcelable {
    /**
     * Reads name first, then value. Changing the order on only one side would swap the two fields
     * after a round trip.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MapResult> = object : Parcelable.Creator<MapResult> {
            override fun createFromParcel(parcel: Parcel): MapResult {
                return MapResult(parcel)
            }

            override fun newArray(size: Int): Array<MapResult?> {
                return arrayOfNulls(size)
            }
        }
    }

}
