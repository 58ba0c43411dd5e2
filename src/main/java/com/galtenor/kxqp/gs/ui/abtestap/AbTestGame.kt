/*
 * Describes one game entry that Gson fills from JSON keys, along with app info attached locally.
 * refreshAccStatus overwrites the deserialized isAcc value. It looks the package up in
 * AppRepository and stores what AccelerateManager reports for it. The companion keeps a single
 * string shared by every instance.
 */
package com.galtenor.kxqp.gs.ui.abtestap

import com.galtenor.kxqp.gs.ui.accelerate.AccelerateManager
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zero.support.core.AppContext

class AbTestGame(
    @SerializedName("packageName") var packageName: String = "",
    @SerializedName("gameName") var gameName: String = "",
    @SerializedName("gameBgPic") var gameBgPic: String = "",
    @SerializedName("toolActionUrl") var toolActionUrl: String = "",
    @SerializedName("toolActionName") var toolActionName: String = "",
    @SerializedName("startCommunityId") var startCommunityId: Int = 0,
    var hasVoiceRoom: Boolean = false,
    @SerializedName("gameType") var gameType: Int = 0,
    @SerializedName("hasDetail") var hasDetail: Boolean = false,
    @SerializedName("buttonText") var buttonText: String = "",
    @SerializedName("buttonStatus") var buttonStatus: Int = 0,
    @SerializedName("isAcc") var isAcc: Boolean = false,
    @SerializedName("dateStr") var dateStr: String = "",
    @SerializedName("dataFinderId") var dataFinderId: String = "",
    @Expose(
        serialize = false,
        deserialize = false
    ) var appInfo: GaltenorAppInfo? = null,
    @Expose(serialize = false, deserialize = false) private var greenButtonText: String = ""
) {

    /**
     * One value per process, not per game, read and written only through the two functions below.
     */
    companion object COMPANION {
        private var sGlobalValue = ""
        fun getGlobalValue() = sGlobalValue

        fun setGlobalValue(value: String) {
            this.sGlobalValue = value
        }
    }

    /**
     * Results: a matching installed app gives isAcc = needAccelerate(app); no match gives isAcc =
     * false.
     */
    fun refreshAccStatus(){
        val needAcc = false
        val app = AppRepository.getInstance(AppContext.application).getAppByPackage(packageName)
            ?: return isAcc.let{ isAcc = needAcc }

        isAcc = AccelerateManager.needAccelerate(AppContext.application, app)
    }


    /**
     * True only for gameType 1; 0, the default, and every other value give false.
     */
    fun isGameTypeOne(): Boolean {
        return gameType == 1
    }

}
