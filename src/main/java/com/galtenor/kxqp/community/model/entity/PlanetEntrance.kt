/*
 * Describes one entrance entry that Gson fills, with the JSON key appid mapped to appId, and that
 * passes between Android components as a Parcelable. writeToParcel writes the six fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The companion also holds named int values for type.
 */
package com.galtenor.kxqp.community.model.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PlanetEntrance(
    val id: Int = 0,
    val name: String?,
    val icon: String?,
    val url: String?,
    val type: Int,
    @SerializedName("appid")
    val appId: String?
): Parcelable {

    companion object {

        const val TYPE_NAVIGATION = 0
        /** 小程序 */
        const val TYPE_MINI_PROGRAM = 1
        /** 页面内打开 */
        const val TYPE_IN_PAGE = 2

        @JvmField
        val CREATOR: Parcelable.Creator<PlanetEntrance> = object : Parcelable.Creator<PlanetEntrance> {
            override fun createFromParcel(source: Parcel): PlanetEntrance {
                return PlanetEntrance(source)
            }

            override fun newArray(size: Int): Array<PlanetEntrance?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads follow writeToParcel exactly: int, three strings, int, string. Swapping two reads
     * would shift every later field, and a null string comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.apply {
            writeInt(id)
            writeString(name)
            writeString(icon)
            writeString(url)
            writeInt(type)
            writeString(appId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
