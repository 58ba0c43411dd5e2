/*
 * Carries one user's readiness in a fighter room: the Gson-mapped id, whether the user is a god,
 * whether they are ready, the god info text and the remaining free-match count. It parcels
 * booleans as the ints 1 and 0 and reads them back with != 0. The parcel constructor mirrors
 * writeToParcel's order of five values, so the two must change together.
 */
package com.galtenor.kxqp.im.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 用户是否准备信息
 */
class FighterUserInfo(
        @SerializedName("userid") val id: Int,
        @SerializedName("isGod") val isGod: Boolean,
        @SerializedName("isReady") var isReady: Boolean,
        //保镖准备信息
        @SerializedName("godinfo") val godInfo: String?,
        //剩余免费场次
        @SerializedName("remainingNumber") var freeCount :Int
) : Parcelable {
    /**
     * Any non-zero int read for isGod or isReady becomes true, so a written 1 round-trips to true
     * and a 0 to false.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(if (isGod) 1 else 0)
        parcel.writeInt(if (isReady) 1 else 0)
        parcel.writeString(godInfo)
        parcel.writeInt(freeCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FighterUserInfo) return false

        if (id != other.id) return false
        if (isGod != other.isGod) return false
        if (isReady != other.isReady) return false
        if (godInfo != other.godInfo) return false
        if (freeCount != other.freeCount) return false

        return true
    }

    /**
     * Booleans add 1 or 0 and a null godInfo adds 0, so objects that are equal under equals always
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (if (isGod) 1 else 0)
        result = 31 * result + (if (isReady) 1 else 0)
        result = 31 * result + (godInfo?.hashCode() ?: 0)
        result = 31 * result+ freeCount
        return result
    }

    override fun toString(): String {
        return "FighterUserInfo(id=$id, isGod=$isGod, isReady=$isReady, godInfo=$godInfo, freeCount=$freeCount)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FighterUserInfo> = object : Parcelable.Creator<FighterUserInfo> {
            override fun createFromParcel(parcel: Parcel): FighterUserInfo {
                return FighterUserInfo(parcel)
            }

            override fun newArray(size: Int): Array<FighterUserInfo?> {
                return arrayOfNulls(size)
            }
        }
    }


}
