/*
 * Parcelable article tag with an id, a name and two color strings, exposed as plain Java fields
 * through @JvmField. The parcel constructor reads the fields in the same order writeToParcel
 * writes them.
 */
package com.galtenor.kxqp.community.model.entity

import android.os.Parcel
import android.os.Parcelable

// 文章标签
class ArticleTag() : Parcelable {
    @JvmField
    var id = 0
    @JvmField
    var name: String? = null
    @JvmField
    var color: String? = null
    @JvmField
    var background: String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        color = parcel.readString()
        background = parcel.readString()
    }

    /**
     * Order must mirror the parcel constructor; a mismatch misreads every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(color)
        parcel.writeString(background)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * All four fields must match for two tags to be equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ArticleTag

        if (id != other.id) return false
        if (name != other.name) return false
        if (color != other.color) return false
        if (background != other.background) return false

        return true
    }

    /**
     * Hashes only id, which is consistent with equals because equal tags share an id.
     */
    override fun hashCode(): Int {
        return id
    }

    /**
     * Returns the name, or an empty string when name is null, so it never returns null.
     */
    override fun toString(): String {
        return name ?: ""
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArticleTag> = object : Parcelable.Creator<ArticleTag> {
            override fun createFromParcel(parcel: Parcel): ArticleTag {
                return ArticleTag(parcel)
            }

            override fun newArray(size: Int): Array<ArticleTag?> {
                return arrayOfNulls(size)
            }
        }
    }
}
