/*
 * Holds a group of TeamRequirementChild entries with an id, an optional name and a maximum count,
 * which Gson fills from the JSON keys list and maxNum. It acts as an adapter item and as a
 * Parcelable, and its parcel read and write orders must match.
 */
package com.galtenor.kxqp.community.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.google.gson.annotations.SerializedName

data class TeamRequirementGroup(
        val id: Int,
        val name: String?,
        @SerializedName("list")
        val children: List<TeamRequirementChild>,
        @SerializedName("maxNum")
        val maxCount: Int
) : Parcelable, AdapterItem, ItemViewType {

    /**
     * This is not a constructor property, so equals, hashCode and copy ignore it, and copy resets
     * it to 38.
     */
    private var itemViewType: Int = 38

    /**
     * Reads fields in the same order writeToParcel writes them, and a null child list becomes an
     * empty list.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.createTypedArrayList(TeamRequirementChild.CREATOR) ?: mutableListOf(),
            parcel.readInt()
    ) {
        itemViewType = parcel.readInt()
    }

    override fun setItemViewType(viewType: Int) {
        itemViewType = viewType
    }

    override fun getItemViewType(): Int {
        // An unset view type falls back to the group's default
        if (itemViewType == 0) {
            itemViewType = 38
        }
        return itemViewType
    }

    override fun areItemsTheSame(data: AdapterItem): Boolean {
        // Matches the same object, or the same runtime class with an equal id; the class check
        // keeps the cast from failing.
        return this === data || (this.javaClass == data.javaClass && id == (data as TeamRequirementGroup).id)
    }

    override fun areContentsTheSame(data: AdapterItem): Boolean {
        // Data-class equals compares id, name, children and maxCount, but not itemViewType.
        return equals(data)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeTypedList(children)
        parcel.writeInt(maxCount)
        parcel.writeInt(itemViewType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TeamRequirementGroup> {
        override fun createFromParcel(parcel: Parcel): TeamRequirementGroup {
            return TeamRequirementGroup(parcel)
        }

        override fun newArray(size: Int): Array<TeamRequirementGroup?> {
            return arrayOfNulls(size)
        }
    }
}
