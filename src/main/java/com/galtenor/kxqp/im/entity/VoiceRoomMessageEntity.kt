/*
 * Carries one voice-room message (text or image with its size, text style and background) through
 * a Parcel. The secondary constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR builds instances through that constructor.
 */
package com.galtenor.kxqp.im.entity

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

class VoiceRoomMessageEntity(@JvmField val type: Int = 0) : Parcelable {

    /**
     * Any CharSequence may be stored here, but it is parceled as a plain String, so styling spans
     * are lost after a round trip.
     */
    @JvmField
    var content: CharSequence? = null

    @JvmField
    var img: String? = null

    @JvmField
    var w = 0

    @JvmField
    var h = 0

    /**
     * By default text is white at size 12, and type defaults to 0.
     */
    @JvmField
    var textColor = Color.WHITE

    @JvmField
    var textSize = 12f

    @JvmField
    var background = 0

    @JvmField
    var backgroundTint: ColorStateList? = null

    /**
     * type is read first because it feeds the primary constructor. Every later read must follow
     * the write order below, or the fields shift and take wrong values.
     */
    constructor(parcel: Parcel) : this(parcel.readInt()) {
        content = parcel.readString()
        img = parcel.readString()
        w = parcel.readInt()
        h = parcel.readInt()
        textColor = parcel.readInt()
        textSize = parcel.readFloat()
        background = parcel.readInt()
        backgroundTint = parcel.readParcelable(ColorStateList::class.java.classLoader)
    }

    override fun toString(): String {
        return "VoiceRoomMessageEntity(type=$type, content=$content, img=$img, textColor=$textColor, textSize=$textSize, background=$background, backgroundTint=$backgroundTint)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(content?.toString())
        parcel.writeString(img)
        parcel.writeInt(w)
        parcel.writeInt(h)
        parcel.writeInt(textColor)
        parcel.writeFloat(textSize)
        parcel.writeInt(background)
        // backgroundTint is written as a nested Parcelable and may be null; it is read back with
        // ColorStateList's class loader.
        parcel.writeParcelable(backgroundTint, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VoiceRoomMessageEntity> {
        override fun createFromParcel(parcel: Parcel): VoiceRoomMessageEntity {
            return VoiceRoomMessageEntity(parcel)
        }

        override fun newArray(size: Int): Array<VoiceRoomMessageEntity?> {
            return arrayOfNulls(size)
        }
    }


}
