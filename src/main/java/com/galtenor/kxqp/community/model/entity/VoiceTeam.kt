/*
 * Pairs a team id with an optional description, read by Gson and passed between Android components
 * as a Parcel.
 */
package com.galtenor.kxqp.community.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VoiceTeam(
    @SerializedName("id")
    var id: Int,
    @SerializedName("desc")
    var desc: String?
) : Parcelable {
    /**
     * Reads id and then desc, the order in which writeToParcel writes them; a null desc comes back
     * as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(desc)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoiceTeam> = object : Parcelable.Creator<VoiceTeam> {
            override fun createFromParcel(parcel: Parcel): VoiceTeam {
                return VoiceTeam(parcel)
            }

            override fun newArray(size: Int): Array<VoiceTeam?> {
                return arrayOfNulls(size)
            }
        }
    }
}
