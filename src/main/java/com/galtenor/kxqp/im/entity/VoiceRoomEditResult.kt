/*
 * Holds the server's reply to a room edit, mapped from JSON by Gson, and ships it through a
 * Parcel. Nullable fields are flattened on the way out: supportOrder becomes 1 only when it is
 * true, and publishResult becomes 0 when null. A round trip therefore turns a null supportOrder
 * into false and a null publishResult into 0, so an unparceled copy can differ under equals from
 * the object that was written.
 */
package com.galtenor.kxqp.im.entity

import android.os.Parcel
import android.os.Parcelable
import com.galtenor.kxqp.community.model.entity.MapResult
import com.google.gson.annotations.SerializedName

/**
 * 修改房间信息的反馈结果
 */
class VoiceRoomEditResult(
        @SerializedName("recruitAt") val recruitAt: Int,
        @SerializedName("tagList") val tagList:MutableList<MapResult>?,
        @SerializedName("tagIds") val tagIds:String?,
        @SerializedName("isSupportOrder") val supportOrder:Boolean?,
        @SerializedName("recruitResult") val publishResult:Int?
) : Parcelable {
    /**
     * Reads in write order; a tagList written as null comes back null from createTypedArrayList,
     * and supportOrder is true only for a stored 1.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.createTypedArrayList(MapResult.CREATOR),
            parcel.readString(),
            parcel.readInt()==1,
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(recruitAt)
        parcel.writeTypedList(tagList)
        parcel.writeString(tagIds)
        parcel.writeInt(if (supportOrder == true) 1 else 0)
        parcel.writeInt(publishResult?:0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VoiceRoomEditResult) return false

        if (recruitAt != other.recruitAt) return false
        if (tagList != other.tagList) return false
        if (tagIds != other.tagIds) return false
        if (supportOrder != other.supportOrder) return false
        if (publishResult != other.publishResult) return false

        return true
    }

    /**
     * Each nullable field adds 0 when null; tagList hashes by its elements, so changing the list
     * while the object sits in a hashed set changes its hash.
     */
    override fun hashCode(): Int {
        var result = recruitAt
        result = 31 * result + (tagList?.hashCode() ?: 0)
        result = 31 * result + (tagIds?.hashCode() ?: 0)
        result = 31 * result + (supportOrder?.hashCode() ?: 0)
        result = 31 * result + (publishResult?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VoiceRoomEditResult(recruitAt=$recruitAt, tagList=$tagList, tagIds=$tagIds, supportOrder=$supportOrder, publishResult=$publishResult)"
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoiceRoomEditResult> = object : Parcelable.Creator<VoiceRoomEditResult> {
            override fun createFromParcel(parcel: Parcel): VoiceRoomEditResult {
                return VoiceRoomEditResult(parcel)
            }

            override fun newArray(size: Int): Array<VoiceRoomEditResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
