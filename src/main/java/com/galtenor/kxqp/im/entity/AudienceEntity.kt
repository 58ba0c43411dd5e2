/*
 * Carries an audience member's id, name, avatar and gender code as a Parcelable, so it can travel
 * in Intents or Bundles. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so reordering either side breaks unparcelling.
 */
package com.galtenor.kxqp.im.entity

import android.os.Parcel
import android.os.Parcelable

data class AudienceEntity(
    var id: String? = null,
    var username: String? = null,
    var avatar: String? = null,
    private var gender: Int = 0
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    /**
     * Gender stays private; callers only see whether its code equals 2.
     */
    val isFemale: Boolean
        get() = gender == 2

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(username)
        parcel.writeString(avatar)
        parcel.writeInt(gender)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudienceEntity> = object : Parcelable.Creator<AudienceEntity> {
            override fun createFromParcel(parcel: Parcel): AudienceEntity {
                return AudienceEntity(parcel)
            }

            override fun newArray(size: Int): Array<AudienceEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
