/*
 * One emoji category that Gson reads from its columns, icon and list fields and that can also be
 * parcelled. type marks the recent-history category. Because type is @Transient for Gson and is
 * not written to the parcel, it comes back as NORMAL after either round trip. getEmojis returns
 * the stored list for normal categories and EmojiManager's recent emojis for the history one.
 */
package com.galtenor.kxqp.emoji

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef

import com.google.gson.annotations.SerializedName

class EmojiCategory() : Parcelable {
    @Type
    @Transient
    var type: Int = Type.NORMAL

    /**
     * May be 0 when missing; EmojiPagerAdapter raises it to at least 1.
     */
    @SerializedName("columns")
    var columns = 0

    @SerializedName("icon")
    var cover: String? = null

    @SerializedName("list")
    var value: List<Emoji>? = null

    @Suppress("KotlinConstantConditions")
    constructor(parcel: Parcel) : this() {
        columns = parcel.readInt()
        cover = parcel.readString()
        // Reads the list with Emoji.CREATOR, matching writeTypedList in writeToParcel. A null list
        // is written as -1 and reads back as null.
        value = parcel.createTypedArrayList(Emoji)
    }

    fun isHistory() = type == Type.HISTORY

    fun getEmojis(): List<Emoji>? {
        return if (isHistory()) {
            EmojiManager.getRecentEmojis()
        } else {
            value
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(columns)
        parcel.writeString(cover)
        parcel.writeTypedList(value)
    }

    override fun toString(): String {
        // type is left out of the text.
        return "EmojiCategory(columns=$columns, cover=$cover, value=$value)"
    }

    override fun describeContents(): Int {
        return 0
    }

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(Type.NORMAL, Type.HISTORY)
    annotation class Type {
        companion object {
            const val NORMAL = 0
            const val HISTORY = 1
        }
    }

    companion object CREATOR : Parcelable.Creator<EmojiCategory> {
        override fun createFromParcel(parcel: Parcel): EmojiCategory {
            return EmojiCategory(parcel)
        }

        override fun newArray(size: Int): Array<EmojiCategory?> {
            return arrayOfNulls(size)
        }
    }
}
