/*
 * Describes one game entry read from JSON through Gson, with a default for every field, so it can
 * also be built empty or partly filled, including from Java through the @JvmOverloads
 * constructors. appInfo and greenButtonText carry @Expose flags that keep them out of JSON when
 * the Gson instance honours @Expose. updateAccState replaces the deserialized isAcc with a value
 * worked out from the app record on the device.
 */
package com.galtenor.kxqp.gs.ui.abtestap

import com.galtenor.kxqp.gs.ui.accelerate.AccelerateManager
import com.zero.support.core.AppContext
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ABapGameEx @JvmOverloads constructor(@SerializedName("packageName") var packageName: String = "",
                                           @SerializedName("gameName") var gameName: String = "",
                                           @SerializedName("gameBgPic") var gameBgPic: String = "",
                                           @SerializedName("toolActionUrl") var toolActionUrl:String = "",
                                           @SerializedName("toolActionName") var toolActionName:String = "",
                                           @SerializedName("startCommunityId") var startCommunityId: Int = 0,
                                           var hasVoiceRoom: Boolean = false,
                                           @SerializedName("gameType") var gameType:Int = 0,
                                           @SerializedName("hasDetail") var hasDetail:Boolean = false,
                                           @SerializedName("buttonText") var buttonText: String = "",
                                           @SerializedName("buttonStatus") var buttonStatus: Int = 0,
                                           @SerializedName("isAcc") private var isAcc: Boolean = false,
                                           @SerializedName("dateStr") var dateStr: String = "",
                                           @SerializedName("dataFinderId") var dataFinderId:String = "",
                                           @Expose(deserialize = false, serialize = false) var appInfo: GaltenorAppInfo? = null,
                                           @Expose(deserialize = false, serialize = false) var greenButtonText: String = "",
                               ) {

    companion object {
        /**
         * It lives in the companion object, so one value is shared by every instance for the life
         * of the process.
         */
        var sharedValue = ""
    }

    fun updateAccState() {
        // If the repository has no app for packageName, isAcc becomes false. Otherwise
        // AccelerateManager decides its value from that app record, overwriting whatever came from
        // JSON.
        val appInfo = AppRepository.getInstance(AppContext.getContext())
                .getAppByPackage(packageName)
        isAcc = if (appInfo == null) {
            false
        } else {
            AccelerateManager.needAccelerate(AppContext.getContext(), appInfo)
        }
    }
}
