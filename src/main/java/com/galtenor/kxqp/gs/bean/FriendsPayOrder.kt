/*
 * Parcelable friend-pay order mapped from JSON by Gson, carrying the order id, display text and an
 * SMS count.
 */
package com.galtenor.kxqp.gs.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/*
* 好友代付订单
* */
data class FriendsPayOrder(
    @SerializedName("helpOrderId")
    var helpOrderId: String?,
    @SerializedName("payForCopywriting")
    var payForCopywriting: String?,
    @SerializedName("sendSmsNum")
    var sendSmsNum: Int
) : Parcelable {
    /**
     * Reads two strings and then an int, in the order writeToParcel writes them; both must change
     * together.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    /**
     * 是否可以发送短信
     * */
    fun hasSendMsgTime(): Boolean {
        // A count of zero or below means no message can be sent.
        return sendSmsNum > 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(helpOrderId)
        parcel.writeString(payForCopywriting)
        parcel.writeInt(sendSmsNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework finds it when recreating the order from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FriendsPayOrder> {
        override fun createFromParcel(parcel: Parcel): FriendsPayOrder {
            return FriendsPayOrder(parcel)
        }

        override fun newArray(size: Int): Array<FriendsPayOrder?> {
            return arrayOfNulls(size)
        }
    }


}
