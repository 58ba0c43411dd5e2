/*
 * Holds the coupon dialog settings that Gson reads from JSON, and passes them between Android
 * components as a Parcelable. The six constructor values are written to and read from the parcel
 * in the same order. The coupon field is neither parceled nor serialized.
 */
package com.galtenor.kxqp.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * @Dec 优惠券对话框样式
 */
data class CouponDialogInfo(
    /**
     * 弹窗样式类型
     */
    @SerializedName("alertType")
    @JvmField
    val alertType: Int,
    /**
     * 间隔时间
     */
    @SerializedName("intervalTime")
    @JvmField
    val intervalTime: Int,
    /**
     * 每日次数
     */
    @SerializedName("dailyCount")
    @JvmField
    val dailyCount: Int,
    /**
     * 累计次数
     */
    @SerializedName("totalCount")
    @JvmField
    val totalCount: Int,
    /**
     * 提示文案
     */
    @SerializedName("content")
    @JvmField
    val content: String?,
    /**
     * 按钮文案
     */
    @SerializedName("button")
    @JvmField
    val button: String?
) : Parcelable {
    /**
     * Reads the values in exactly the order writeToParcel writes them; reordering either side
     * would put values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Gson skips this field because it is transient, and it is not written to the parcel, so it is
     * null after unparceling until it is set again.
     */
    @Transient
    @JvmField
    var coupon: CouponBean? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(alertType)
        parcel.writeInt(intervalTime)
        parcel.writeInt(dailyCount)
        parcel.writeInt(totalCount)
        parcel.writeString(content)
        parcel.writeString(button)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponDialogInfo> {
        override fun createFromParcel(parcel: Parcel): CouponDialogInfo {
            return CouponDialogInfo(parcel)
        }

        override fun newArray(size: Int): Array<CouponDialogInfo?> {
            return arrayOfNulls(size)
        }
    }
}
