/*
 * Holds an order record parsed from JSON through the SerializedName keys and passed between
 * components as a Parcelable. Derived properties read the status, the ready and capacity counts
 * and the nested user info, so callers need not compare raw numbers. The Parcel constructor must
 * read the fields in the order writeToParcel writes them, the nested user info included.
 */
package com.galtenor.kxqp.im.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.math.min

data class Fighter(
    @SerializedName("orderId")
    val id: Int,
    @SerializedName("recruitAt")
    val countDown: Int,
    @SerializedName("goodsName")
    val goodsName: String?,
    @SerializedName("price")
    val price: Float,
    @SerializedName("status")
    var status: Int,
    @SerializedName("readyNum")
    var readyNumber: Int,
    @SerializedName("number")
    val number: Int,    //上限人数
    @SerializedName("orderUserinfo")
    val user: FighterUserInfo?,
    @SerializedName("createdAt")
    val datetime: String?,
    @SerializedName("recruitResult")
    val publishResult: Int,
    @SerializedName("roomUserId")
    val roomOwnerId: Int,   //房主id
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable(FighterUserInfo::class.java.classLoader),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Reads and writes the nested user's freeCount; with no user it reads 0 and the setter does
     * nothing.
     */
    var userLevel: Int
        get() = user?.freeCount ?: 0
        set(value) {
            user?.freeCount = value
        }

    /**
     * The threshold is min(1, number - 1): with number 5 at least one must be ready, while with
     * number 1 the threshold is 0 and any count passes.
     */
    val isReadyToStart: Boolean
        get() = this.readyNumber >= min(1, this.number - 1)

    /**
     * One is added to the ready count before comparing with number: number 5 with 3 ready gives 4
     * < 5, true; with 4 ready, 5 < 5 is false.
     */
    fun hasRemainingSlots(): Boolean {
        return this.readyNumber + 1 < this.number
    }

    val isFighting: Boolean
        get() = this.status == STATUS_FIGHTING

    val isUserFlagged: Boolean
        get() = user?.isReady ?: false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(countDown)
        parcel.writeString(goodsName)
        parcel.writeFloat(price)
        parcel.writeInt(status)
        parcel.writeInt(readyNumber)
        parcel.writeInt(number)
        parcel.writeParcelable(user, flags)
        parcel.writeString(datetime)
        parcel.writeInt(publishResult)
        parcel.writeInt(roomOwnerId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val STATUS_CREATED = 1
        const val STATUS_FIGHTING = 10
        const val STATUS_FINISHED = 100
        const val STATUS_CANCELED = 90

        @JvmField
        val CREATOR: Parcelable.Creator<Fighter> = object : Parcelable.Creator<Fighter> {
            override fun createFromParcel(parcel: Parcel): Fighter {
                return Fighter(parcel)
            }

            override fun newArray(size: Int): Array<Fighter?> {
                return arrayOfNulls(size)
            }
        }
    }
}
