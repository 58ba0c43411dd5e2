/*
 * A host and port pair that Gson reads from the JSON fields "ip" and "port", and that is passed
 * between Android components as a Parcelable.
 */
package com.galtenor.kxqp.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class UserAreaNode() : Parcelable {

    @SerializedName("ip")
    var host: String? = null
    @SerializedName("port")
    var port: String? = null

    /**
     * Reads host, then port, in the same order writeToParcel writes them. Changing the order on
     * only one side would swap the two fields.
     */
    constructor(parcel: Parcel) : this() {
        host = parcel.readString()
        port = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(host)
        parcel.writeString(port)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "UserAreaNode(host=$host, port=$port)"
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserAreaNode> = object : Parcelable.Creator<UserAreaNode> {
            override fun createFromParcel(parcel: Parcel): UserAreaNode {
                return UserAreaNode(parcel)
            }

            override fun newArray(size: Int): Array<UserAreaNode?> {
                return arrayOfNulls(size)
            }
        }
    }


}
