/*
 * Parcelable holder for one UserAreaNode kept under the JSON key vip; host and port read through
 * to that node and create it on first write. Writing and reading the Parcel carry only vip, so any
 * field added must be written and read in the same order on both sides.
 */
package com.galtenor.kxqp.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class DualChannel() : Parcelable {
    @SerializedName("vip")
    var vip: UserAreaNode? = null

    /**
     * This property has no backing field: the value lives in vip, and the getter returns null
     * while vip is null.
     */
    var host: String?
        get() = vip?.host
        set(value) {
            vip = vip ?: UserAreaNode()
            vip?.host = value
        }

    var port: String?
        get() = vip?.port
        set(value) {
            vip = vip ?: UserAreaNode()
            vip?.port = value
        }

    constructor(parcel: Parcel) : this() {
        vip = parcel.readParcelable(UserAreaNode::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(vip, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "DualChannel(vip=$vip)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DualChannel> = object : Parcelable.Creator<DualChannel> {
            override fun createFromParcel(parcel: Parcel): DualChannel {
                return DualChannel(parcel)
            }

            override fun newArray(size: Int): Array<DualChannel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
