/*
 * Describes one selectable child item with a mutable checked flag and an optional number and
 * price, and passes it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor keep one field order: int, two strings, byte, int, float.
 */
package com.galtenor.kxqp.community.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 组队要求的子项
 *
 * @param id ID
 * @param name 名称
 * @param checked 是否选中
 * */
data class TeamRequirementChild(
    val id: Int,
    val name: String?,
    val type: String?,
    var checked: Boolean = false,

    /* 数量和单价，缺省为 -1 */
    val number: Int? = -1, val price: Float? = -1f) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TeamRequirementChild> = object : Parcelable.Creator<TeamRequirementChild> {
            override fun createFromParcel(source: Parcel): TeamRequirementChild {
                return TeamRequirementChild(source)
            }

            override fun newArray(size: Int): Array<TeamRequirementChild?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readFloat()
    )

    /**
     * number 和 price 均存在且大于 0
     * */
    fun hasNumberAndPrice() = number != null && price != null && number > 0 && price > 0

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.apply {
            writeInt(id)
            writeString(name)
            writeString(type)
            writeByte(if (checked) 1 else 0)
            // A null number or price is written as -1, so it comes back as -1, not null.
            // hasNumberAndPrice treats -1 as absent, just as it treats number 2 with price 0f as
            // false.
            writeInt(number ?: -1)
            writeFloat(price ?: -1f)
        }
    }
}
