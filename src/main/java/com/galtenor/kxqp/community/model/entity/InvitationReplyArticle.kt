/*
 * Carries an article id, icon URL and description between Android components as a Parcelable.
 * writeToParcel writes articleId, iconUrl and desc in that order. The Parcel constructor reads
 * them back in the same order, so changing one side requires changing the other.
 */
package com.galtenor.kxqp.community.model.entity

import android.os.Parcel
import android.os.Parcelable

data class InvitationReplyArticle(val articleId: Int, val iconUrl: String?, val desc: String?) : Parcelable {
    /**
     * readString may return null, which the nullable iconUrl and desc accept; readInt has no null
     * case.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(articleId)
        parcel.writeString(iconUrl)
        parcel.writeString(desc)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Android finds this by the name CREATOR to rebuild instances and arrays.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InvitationReplyArticle> = object : Parcelable.Creator<InvitationReplyArticle> {
            override fun createFromParcel(parcel: Parcel): InvitationReplyArticle {
                return InvitationReplyArticle(parcel)
            }

            override fun newArray(size: Int): Array<InvitationReplyArticle?> {
                return arrayOfNulls(size)
            }
        }
    }

}
