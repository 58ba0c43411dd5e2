/*
 * Describes a game as a BiComplain complaint target. It reports pkgName as the content id, fixed
 * game labels, complaint type 11 and empty target fields. It is also Parcelable: writeToParcel
 * writes name then pkgName, and the Parcel constructor reads them back in that same order.
 */
package com.galtenor.kxqp.community.model.entity

import android.os.Parcel
import android.os.Parcelable

import com.galtenor.kxqp.community.track.BiComplain

data class GameComplains @JvmOverloads constructor(val name: String? = "", val pkgName: String? = "") : BiComplain {
    /**
     * Read order must match writeToParcel. readString may return null, which the nullable fields
     * accept.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun getBiContentId(): String {
        // A null pkgName yields an empty id.
        return pkgName?: ""
    }

    override fun getContentType(): String {
        return "游戏"
    }

    override fun getDataType(): String {
        return "游戏"
    }

    override fun getTargetRid(): String {
        return ""
    }

    override fun getTargetNickname(): String {
        return ""
    }

    override fun getComplainId(): Int {
        return 0
    }

    override fun getComplainType(): Int {
        return 11
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(pkgName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Android looks up this Creator by the name CREATOR to rebuild instances and arrays.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GameComplains> = object : Parcelable.Creator<GameComplains> {
            override fun createFromParcel(parcel: Parcel): GameComplains {
                return GameComplains(parcel)
            }

            override fun newArray(size: Int): Array<GameComplains?> {
                return arrayOfNulls(size)
            }
        }
    }

}
