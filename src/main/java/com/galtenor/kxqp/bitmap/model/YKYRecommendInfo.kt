/*
 * A recommendation record with a request id, an app id and tracking URLs. It is parcelable for
 * Android, and toString shows it as Gson JSON. TrackingUrl is written inside it as a nested
 * Parcelable, so both classes must keep their read and write orders in step.
 */
package com.galtenor.kxqp.bitmap.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zero.support.core.api.ApiManager2

/**
 * As a data class, equals and hashCode use only requestId and ignore appId and trackingUrl.
 */
data class YKYRecommendInfo(
    @SerializedName("request_id")
    val requestId: String
) : Parcelable {

    @SerializedName("app_id")
    var appId: String = ""

    @SerializedName("tracking_url")
    var trackingUrl: TrackingUrl? = null

    class TrackingUrl() : Parcelable {
        @SerializedName("impression_url")
        var impressionUrl: String = ""

        @SerializedName("click_url")
        var clickUrl: String = ""

        @SerializedName("download_url")
        var downloadUrl: String = ""

        @SerializedName("downloaded_url")
        var downloadedUrl: String = ""

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(impressionUrl)
            parcel.writeString(clickUrl)
            parcel.writeString(downloadUrl)
            parcel.writeString(downloadedUrl)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Reads the four URLs in the order writeToParcel writes them. A null string read back
         * becomes "".
         */
        constructor(parcel: Parcel) : this() {
            impressionUrl = parcel.readString() ?: ""
            clickUrl = parcel.readString() ?: ""
            downloadUrl = parcel.readString() ?: ""
            downloadedUrl = parcel.readString() ?: ""
        }

        /**
         * Naming the companion CREATOR gives the static field that Android looks up when
         * unparcelling.
         */
        companion object CREATOR : Parcelable.Creator<TrackingUrl> {
            override fun createFromParcel(parcel: Parcel): TrackingUrl {
                return TrackingUrl(parcel)
            }

            override fun newArray(size: Int): Array<TrackingUrl?> {
                return arrayOfNulls(size)
            }
        }

        override fun toString(): String {
            return ApiManager2.gson().toJson(this)
        }
    }

    /**
     * Reads requestId, appId, then trackingUrl, matching writeToParcel. A null trackingUrl written
     * by writeParcelable comes back as null.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "") {
        this.appId = parcel.readString()?: ""
        this.trackingUrl = parcel.readParcelable(TrackingUrl::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(requestId)
        parcel.writeString(appId)
        parcel.writeParcelable(trackingUrl, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Gson JSON of this object, which YKYRecommendInfoCovert parses back with the same Gson
     * instance.
     */
    override fun toString(): String {
        return ApiManager2.gson().toJson(this)
    }

    companion object CREATOR : Parcelable.Creator<YKYRecommendInfo> {
        override fun createFromParcel(parcel: Parcel): YKYRecommendInfo {
            return YKYRecommendInfo(parcel)
        }

        override fun newArray(size: Int): Array<YKYRecommendInfo?> {
            return arrayOfNulls(size)
        }
    }

}
