/*
 * Holds a coupon-check result: a coupon detail, an isHas value and a list of start packages,
 * exposed through plain getters and setters. toString serializes the whole object, including the
 * nested list, with the shared Gson instance. StartPkg is a Parcelable of three nullable strings.
 */
package com.galtenor.kxqp.gs.bean

import android.os.Parcel
import android.os.Parcelable

import com.galtenor.kxqp.bean.CouponBean
import com.zero.support.core.api.ApiManager2

class CheckCouponCondition {

    private var couponDetail: CouponBean? = null
    var isHas = 0
    private var startPkgList: ArrayList<StartPkg>? = null

    fun getCouponDetail(): CouponBean? {
        return couponDetail
    }

    fun setCouponDetail(couponDetail: CouponBean?) {
        this.couponDetail = couponDetail
    }

    fun getStartPkgList(): ArrayList<StartPkg>? {
        return startPkgList
    }

    fun setStartPkgList(startPkgList: ArrayList<StartPkg>?) {
        this.startPkgList = startPkgList
    }

    class StartPkg :
        Parcelable {


        var pkgname: String? = null
        var icon: String? = null
        var apkname: String? = null

        constructor()
        /**
         * Reads the fields in the same order writeToParcel writes them; changing one order without
         * the other mixes up pkgname, icon and apkname.
         */
        constructor(parcel: Parcel) : this() {
            pkgname = parcel.readString()
            icon = parcel.readString()
            apkname = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(pkgname)
            parcel.writeString(icon)
            parcel.writeString(apkname)
        }

        override fun describeContents(): Int {
            // No file descriptors are written, so no content flags are reported.
            return 0
        }

        /**
         * Named CREATOR so Android's Parcelable machinery finds it as the static CREATOR field
         * when unparcelling.
         */
        companion object CREATOR : Parcelable.Creator<StartPkg> {
            override fun createFromParcel(parcel: Parcel): StartPkg {
                return StartPkg(parcel)
            }

            override fun newArray(size: Int): Array<StartPkg?> {
                return arrayOfNulls(size)
            }
        }

    }

    override fun toString(): String {
        // Produces JSON of the object's fields rather than a readable field dump.
        return ApiManager2.getGson().toJson(this)
    }
}
