/*
 * Describes a group entry with an id, an app id and a link, which Gson reads from appid and url.
 * It is parceled in field order and shown as a list item of view type 40. List diffing uses id to
 * decide whether two items are the same row. It uses equality on all three fields to decide
 * whether the row's content changed.
 */
package com.galtenor.kxqp.im.entity

import android.os.Parcel
import android.os.Parcelable
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.google.gson.annotations.SerializedName

class WechatGroup(
        private val id: Int,
        @SerializedName("appid")
        val appId: String?,
        @SerializedName("url")
        val deeplink: String?
) : Parcelable, AdapterItem {

    /**
     * Reads id, appId and deeplink in the order writeToParcel writes them; either string may come
     * back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt()
            , parcel.readString()
            , parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(appId)
        parcel.writeString(deeplink)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getItemViewType(): Int {
        return 40
    }

    override fun areItemsTheSame(data: AdapterItem): Boolean {
        // An item that is not a WechatGroup gives null, which never equals an Int id, so the
        // result is false.
        return (data as? WechatGroup)?.id == id
    }

    override fun areContentsTheSame(data: AdapterItem): Boolean {
        return equals(data)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is WechatGroup) return false

        if (id != other.id) return false
        if (appId != other.appId) return false
        if (deeplink != other.deeplink) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (appId?.hashCode() ?: 0)
        result = 31 * result + (deeplink?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WechatGroup(id=$id, appId=$appId, deeplink=$deeplink)"
    }

    companion object CREATOR : Parcelable.Creator<WechatGroup> {
        override fun createFromParcel(parcel: Parcel): WechatGroup {
            return WechatGroup(parcel)
        }

        override fun newArray(size: Int): Array<WechatGroup?> {
            return arrayOfNulls(size)
        }
    }


}
