/*
 * Holds one detection endpoint parsed by Gson from detectionIp, detectionPort, city and lineDelay,
 * and implements Parcelable so it can be passed inside a Parcel.
 */
package com.galtenor.kxqp.gs.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PingIp(
    @SerializedName("detectionIp") val ip: String?,
    @SerializedName("detectionPort") val port: Int,
    @SerializedName("city") val city: String?,
    @SerializedName("lineDelay") val delay: Int
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<PingIp> {
        override fun createFromParcel(parcel: Parcel): PingIp {
            return PingIp(parcel)
        }

        override fun newArray(size: Int): Array<PingIp?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes (string, int, string, int), so changing one
     * side means changing the other.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null ip or city is written as a null string and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ip)
        parcel.writeInt(port)
        parcel.writeString(city)
        parcel.writeInt(delay)
    }
}
