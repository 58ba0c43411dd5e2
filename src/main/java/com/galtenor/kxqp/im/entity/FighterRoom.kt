/*
 * Holds one fighter room as the server sends it, read from JSON through the Gson field names and
 * passed between Android components as a Parcelable. The parcel constructor reads nine values in
 * exactly the order writeToParcel writes them, and CREATOR routes unparceling to that constructor,
 * so adding or moving a field means changing both in step. equals and hashCode cover the same nine
 * constructor values, so duration never affects equality or hashing.
 */
package com.galtenor.kxqp.im.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class FighterRoom(
        @SerializedName("id") val id: Int,
        @SerializedName("roomId") val roomId: Int,
        @SerializedName("roomUserId") val roomOwnerId: Int,
        @SerializedName("goodsName") val goodsName: String?,
        @SerializedName("price") val price: Float,
        @SerializedName("status") private var status: Int,
        @SerializedName("readyNum") private var readyNumber: Int,
        @SerializedName("number") private val number: Int,
        /**
         * 排队人数
         */
        @SerializedName("remainingNumber") val remainingNumber: Int
) : Parcelable {

    /**
     * The order's play time, as the server sends it (not parceled); OuterDateProvider puts it in
     * the fighter-room text.
     */
    @SerializedName("duration")
    var duration: Int = 0

    /**
     * Reads by position: the fourth read is the only string and may yield null, which matches the
     * nullable goodsName.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readFloat(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(roomId)
        parcel.writeInt(roomOwnerId)
        parcel.writeString(goodsName)
        parcel.writeFloat(price)
        parcel.writeInt(status)
        parcel.writeInt(readyNumber)
        parcel.writeInt(number)
        parcel.writeInt(remainingNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two rooms with identical constructor values but different duration, for example 30 and 60,
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FighterRoom) return false

        if (id != other.id) return false
        if (roomId != other.roomId) return false
        if (roomOwnerId != other.roomOwnerId) return false
        if (goodsName != other.goodsName) return false
        if (price != other.price) return false
        if (status != other.status) return false
        if (readyNumber != other.readyNumber) return false
        if (number != other.number) return false
        if (remainingNumber != other.remainingNumber) return false

        return true
    }

    /**
     * Folds each field into the running result with the multiply-by-31 step; price enters through
     * its raw bit pattern, and a null goodsName adds 0.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + roomId
        result = 31 * result + roomOwnerId
        result = 31 * result + (goodsName?.hashCode() ?: 0)
        result = 31 * result + price.toBits()
        result = 31 * result + status
        result = 31 * result + readyNumber
        result = 31 * result + number
        result = 31 * result + remainingNumber
        return result
    }

    override fun toString(): String {
        return "FighterRoom(id=$id, roomId=$roomId, roomOwnerId=$roomOwnerId, goodsName=$goodsName, price=$price, status=$status, readyNumber=$readyNumber, number=$number, remainingNumber=$remainingNumber)"
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FighterRoom> = object : Parcelable.Creator<FighterRoom> {
            override fun createFromParcel(parcel: Parcel): FighterRoom {
                return FighterRoom(parcel)
            }

            override fun newArray(size: Int): Array<FighterRoom?> {
                return arrayOfNulls(size)
            }
        }
    }


}
