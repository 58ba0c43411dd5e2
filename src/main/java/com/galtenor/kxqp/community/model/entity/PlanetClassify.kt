/*
 * Gson-mapped community board category that also acts as a PickerGroup, exposing its name and
 * child Plate list to a picker. It is Parcelable: the Parcel constructor reads fields in the exact
 * order writeToParcel writes them. redPoint is left out of both JSON (@Transient) and the parcel,
 * so it comes back false. Companion helpers classify ids and page types and build the recommend
 * entry.
 */
package com.galtenor.kxqp.community.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.galtenor.kxqp.community.listerner.PickerGroup
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmStatic

/**
 * type stays private. Callers read it through getType, which limits it to 41, 42 or 3.
 */
data class PlanetClassify @JvmOverloads constructor(
    val id: Int = 0,
    @SerializedName("title")
    val name: String?,
    @SerializedName("list")
    var children: List<Plate>? = null,
    val pageType: Int = PAGE_TYPE_DEFAULT,
    private val type: Int = 3,
    val url: String? = null,
    @SerializedName("notice")
    val needCheckNews: Boolean = false,//平台是否需要检查消息
    @SerializedName("sort")
    val needSort: Boolean = false, //是否需要排序
    @Transient
    var redPoint: Boolean = false,//红点标记，true表示需要展示
) : Parcelable, PickerGroup {

    /**
     * The nine arguments follow writeToParcel's order. The final false resets redPoint, which is
     * never written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.createTypedArrayList(Plate.CREATOR),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        false
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeTypedList(children)
        parcel.writeInt(pageType)
        parcel.writeInt(type)
        parcel.writeString(url)
        // The booleans travel as one byte each, 1 or 0, and any non-zero byte reads back as true.
        parcel.writeByte(if (needCheckNews) 1 else 0)
        parcel.writeByte(if (needSort) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun getType(): Int {
        // Unknown codes fall back to 3. For example, type 7 gives 3, and type 42 gives 42.
        return if (type == 41 || type == 42) {
            type
        } else 3
    }

    fun isRecommend(): Boolean {
        return id == ID_RECOMMEND
    }

    /**
     * This reads the raw type, which matches getType() == 42.
     */
    fun isTwoColumns() = type == 42

    /**
     * The recommend category is always sorted, whatever needSort holds.
     */
    fun isSort() = needSort || isRecommend()

    override val pickerName: String
        get() = name ?: ""

    override val pickerChildren: List<Plate>?
        get() = children

    companion object {
        const val ID_RECOMMEND = 1
        const val PAGE_TYPE_DEFAULT = 0
        const val PAGE_TYPE_H5 = 1
        const val PAGE_TYPE_VOICE_ROOM = 2

        @JvmField
        val CREATOR: Parcelable.Creator<PlanetClassify> = object : Parcelable.Creator<PlanetClassify> {
            override fun createFromParcel(parcel: Parcel): PlanetClassify {
                return PlanetClassify(parcel)
            }

            override fun newArray(size: Int): Array<PlanetClassify?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun isRemote(id: Int): Boolean {
            // Any positive id counts, ID_RECOMMEND (1) included.
            return id > 0
        }

        @JvmStatic
        fun isVoiceRoom(pageType: Int): Boolean {
            return pageType == PAGE_TYPE_VOICE_ROOM
        }

        @JvmStatic
        fun isWeb(pageType: Int): Boolean {
            return pageType == PAGE_TYPE_H5
        }

        @JvmStatic
        fun newRecommend(): PlanetClassify {
            // This builds a category with ID_RECOMMEND and defaults elsewhere: no children, the
            // default page type, type 3, and redPoint false.
            return PlanetClassify(id = ID_RECOMMEND, name = "发现")
        }

        @JvmStatic
        fun newRecommendForEdit(): PlanetClassify {
            // Same as newRecommend but with a different title, so isRecommend and isSort still
            // return true.
            return PlanetClassify(id = ID_RECOMMEND, name = "舰长")
        }
    }
}
