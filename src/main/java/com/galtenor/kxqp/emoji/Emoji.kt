/*
 * A single emoji read by Gson from its keyword and face fields, with width and height added, that
 * can be passed around as a Parcelable. writeToParcel and the Parcel constructor must use the same
 * order: key, value, width, height.
 */
package com.galtenor.kxqp.emoji

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Emoji(
        @SerializedName("keyword")
        var key: String,
        @SerializedName("face")
        var value: String
) : Parcelable {
    /**
     * Declared outside the primary constructor, so the data class's equals, hashCode and toString
     * ignore width and height.
     */
    var width = 0
    var height = 0

    /**
     * A null string read from the parcel becomes "", because key and value are non-null.
     */
    @Suppress("KotlinConstantConditions")
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: ""
    ) {
        width = parcel.readInt()
        height = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Emoji> {
        override fun createFromParcel(parcel: Parcel): Emoji {
            return Emoji(parcel)
        }

        override fun newArray(size: Int): Array<Emoji?> {
            return arrayOfNulls(size)
        }
    }
}
