/*
 * Runs one "fighter" order for the current user through server calls: fetching, creating, readying
 * and unreadying, starting, cancelling and settling it. Each action launches on viewModelScope
 * with Dispatchers.IO, calls CommunitySource with fighterId and maps the returned code to values
 * posted on LiveData. On success, fighterLiveData's current Fighter is usually changed in place
 * and posted again, while some codes call refreshFighter to fetch it anew. busyState,
 * loadingState, readyState and the one-shot events report outcomes to the UI, and toasts show the
 * server message or a fixed fallback. Settlement uploads up to two pictures through imageMap
 * before the server call.
 */
package com.galtenor.kxqp.im.vm

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mibelor.tuivoiceroom.model.VoiceRoomEngine
import com.galtenor.kxqp.community.helper.VideoImageUploader
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.im.FighterReporter
import com.galtenor.kxqp.im.FinalFighterManager
import com.galtenor.kxqp.im.entity.Fighter
import com.galtenor.kxqp.im.entity.FighterResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FighterViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Maps each picture reference passed to settleFighter to its URL, with an empty string until
     * one is known. It is kept between settle attempts so that a retry with the same references
     * can reuse the stored URLs.
     */
    private var imageMap: HashMap<String, String>? = null
    @JvmField
    val fighterLiveData = MutableLiveData<Fighter>()
    @JvmField
    val createdEvent = ZmLiveData<Unit>()
    @JvmField
    val godOnlyEvent = ZmLiveData<Unit>()
    @JvmField
    val cancelledEvent = ZmLiveData<Unit>()
    @JvmField
    val startedEvent = ZmLiveData<Unit>()
    @JvmField
    val fighterResult = ZmLiveData<FighterResult>()
    @JvmField
    val loadingState = ZmLiveData<Boolean>()
    @JvmField
    val readyState = ZmLiveData<Boolean>()
    @JvmField
    val busyState = ZmLiveData<Boolean>()
    @JvmField
    val quitConfirmEvent = ZmLiveData<Unit>()
    /**
     * Every server call sends this id as it is, so it must be set before any action runs. It is
     * never assigned inside this class.
     */
    @JvmField
    var fighterId: String? = null

    /**
     * A response with code 1 whose Fighter has id 0 is treated as no fighter, the same as any
     * other code, and posts null.
     */
    fun refreshFighter() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = CommunitySource.fetchFighter(getApplication(), fighterId)
            if (result.code == 1) {
                val data = if ((result.data as Fighter).id != 0) result.data else null
                fighterLiveData.postValue(data as? Fighter)
            } else {
                fighterLiveData.postValue(null)
            }
        }
    }

    fun refreshWithBusy() {
        // The fetch runs in its own coroutine, so busyState is posted before the fetched fighter
        // arrives.
        refreshFighter()
        busyState.postValue(true)
    }

    fun clearFighter() {
        fighterLiveData.postValue(null)
        busyState.postValue(false)
    }

    /**
     * Changes the status on the current Fighter instance in place and posts that same object again
     * so that observers are notified. Nothing happens if no fighter is loaded.
     */
    fun markStatusReady() {
        fighterLiveData.value?.let {
            it.status = 10
            fighterLiveData.postValue(it)
        }
    }

    fun quitFighter(wasReady: Boolean) {
        // The value is read before null is posted below, so the ready check sees the fighter as it
        // was before quitting.
        val fighter = fighterLiveData.value
        if (fighter?.user?.isReady == true && !wasReady) {
            quitConfirmEvent.postValue(Unit)
        }
        fighterLiveData.postValue(null)
        busyState.postValue(false)
    }

    fun reload(keepReady: Boolean) {
        // Only re-fetches. keepReady does not change the result.
        refreshFighter()
    }

    /**
     * names goes only to FighterReporter and is not sent to the server.
     */
    fun createFighter(type: Int, tagIds: String, number: Int, price: Float, names: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = CommunitySource.createFighter(getApplication(), type, tagIds, number, price)
            when (result.code) {
                1 -> {
                    fighterLiveData.postValue(result.data as? Fighter)
                    loadingState.postValue(true)
                    createdEvent.postValue(Unit)
                    busyState.postValue(true)
                    // publishResult 1 and 3 each add a toast and a report. Any other value shows
                    // no extra toast.
                    if ((result.data as Fighter).publishResult == 1) {
                        val toastMsg = errorMessageOf(result.msg, "系统将自动邀请玩家参与带打哦")
                        ToastUtil.show(getApplication(), toastMsg)
                        FighterReporter.reportAutoInviteDialog((result.data as Fighter).id)
                    } else if ((result.data as Fighter).publishResult == 3) {
                        ToastUtil.show(getApplication(), errorMessageOf(result.msg, "每天仅能推送5次哦"))
                        FighterReporter.reportDailyLimitDialog((result.data as Fighter).id)
                    }
                    // Only this branch reports the sent content with the real fighter id and true.
                    // Every failure branch reports id 0 and false.
                    FighterReporter.reportSendContent((result.data as Fighter).id, number, price, names, true)
                    FighterReporter.reportOrderCreated(result.data as Fighter)
                }
                60 -> {
                    ToastUtil.show(getApplication(), errorMessageOf(result.msg, "只有大神才可以创建带打"))
                    godOnlyEvent.postValue(Unit)
                    FighterReporter.reportHomeCreateClick()
                    FighterReporter.reportSendContent(0, number, price, names, false)
                }
                90 -> {
                    loadingState.postValue(true)
                    // Changes the fighter that was already loaded, not anything from this
                    // response, and does nothing if none is loaded.
                    fighterLiveData.value?.let {
                        it.userLevel = 0
                        fighterLiveData.postValue(it)
                    }
                    ToastUtil.show(getApplication(), errorMessageOf(result.msg, "功能内测中，付费带打次数已用完"))
                    FighterReporter.reportSendContent(0, number, price, names, false)
                    FighterReporter.reportFunctionTestDialog()
                }
                100 -> {
                    // The server says an order already exists, so the current one is fetched and
                    // the screen is marked busy, as after a successful create.
                    refreshFighter()
                    loadingState.postValue(true)
                    ToastUtil.show(getApplication(), errorMessageOf(result.msg, "你有未完成的带打订单"))
                    busyState.postValue(true)
                    FighterReporter.reportSendContent(0, number, price, names, false)
                }
                else -> {
                    ToastUtil.show(getApplication(), errorMessageOf(result.msg))
                    loadingState.postValue(false)
                    FighterReporter.reportSendContent(0, number, price, names, false)
                }
            }
        }
    }

    fun startFighter() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = CommunitySource.startFighter(getApplication(), fighterId)
            when (result.code) {
                1 -> {
                    // Instead of fetching again, the local copy is switched to status 10 and
                    // reported as playing. startedEvent still fires if no fighter is loaded.
                    fighterLiveData.value?.let {
                        it.status = 10
                        fighterLiveData.postValue(it)
                        FighterReporter.reportOrderPlaying(it)
                    }
                    startedEvent.postValue(Unit)
                    FinalFighterManager.resetFinalFighterCheck()
                }
                10 -> {
                    // Code 10 refetches so that the screen shows the server's current ready count
                    // next to the toast.
                    refreshFighter()
                    ToastUtil.show(getApplication(), errorMessageOf(result.msg, "准备人数不足~"))
                }
                else -> {
                    ToastUtil.show(getApplication(), errorMessageOf(result.msg))
                }
            }
        }
    }

    fun cancelFighter() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = CommunitySource.cancelFighter(getApplication(), fighterId)
            if (result.code == 1) {
                // Reported before null is posted, so the report gets the fighter that is being
                // cancelled.
                fighterLiveData.value?.let {
                    FighterReporter.reportOrderCancelled(it)
                }
                fighterLiveData.postValue(null)
                cancelledEvent.postValue(Unit)
                busyState.postValue(false)
                FinalFighterManager.disableFinalFighterCheck()
            } else {
                ToastUtil.show(getApplication(), errorMessageOf(result.msg))
            }
        }
    }

    fun settleFighter(success: Boolean, info1: String?, info2: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // When the upload fails, the toast is shown and the coroutine returns before the
            // server is asked to settle.
            if (!uploadImages(info1, info2)) {
                ToastUtil.show(getApplication(), "图片上传失败")
                return@launch
            }
            // Comma-separated URLs of the uploaded pictures
            var imageUrl = ""
            // Joins the URLs found for both references, skipping blank ones. For example, with
            // both found as u1 and u2 it sends "u1,u2", and with only the second found it sends
            // "u2". Without pictures, imageUrl stays empty.
            imageMap?.let {
                val url1 = it[info1]
                if (!url1.isNullOrBlank()) imageUrl = url1
                val url2 = it[info2]
                if (!url2.isNullOrBlank()) {
                    imageUrl = if (imageUrl.isEmpty()) url2 else "$imageUrl,$url2"
                }
            }

            val result = CommunitySource.finalFighter(getApplication(), fighterId, success, imageUrl)
            if (result.code == 1) {
                (result.data as FighterResult).success = success
                // goodsName is copied from the current fighter only after both reports have run,
                // so those reports see the result without it.
                fighterLiveData.value?.let {
                    FighterReporter.reportOrderCompleted(it, result.data as FighterResult)
                    FighterReporter.reportPassConfirm(it, result.data as FighterResult, imageUrl)
                    (result.data as FighterResult).goodsName = it.goodsName
                }
                loadingState.postValue(true)
                fighterResult.postValue(result.data as? FighterResult)
                // The result is posted before the fighter is cleared, and busy is dropped after
                // that.
                fighterLiveData.postValue(null)
                busyState.postValue(false)
                FinalFighterManager.disableFinalFighterCheck()
            } else {
                ToastUtil.show(getApplication(), errorMessageOf(result.msg, "结算失败"))
                loadingState.postValue(false)
            }
        }
    }

    fun readyFighter() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = CommunitySource.readyFighter(getApplication(), fighterId)
            when (result.code) {
                1 -> {
                    // Marks the user ready and adds one to readyNumber on the local copy rather
                    // than fetching again.
                    fighterLiveData.value?.let {
                        it.user?.isReady = true
                        it.readyNumber++
                        fighterLiveData.postValue(it)
                    }
                    readyState.postValue(true)
                }
                20 -> {
                    fighterLiveData.value?.let {
                        // The free count is only zeroed when userLevel is not 0.
                        if (it.userLevel != 0) {
                            it.user?.freeCount = 0
                            fighterLiveData.postValue(it)
                        }
                    }
                    ToastUtil.show(getApplication(), errorMessageOf(result.msg, "功能内测中，将会不定时发放免费带打次数哦"))
                    FighterReporter.reportNewFeatureDialog(fighterLiveData.value?.id)
                }
                30 -> {
                    fighterLiveData.value?.let {
                        // Code 30 forces readyNumber to one below number. For example, number 5
                        // sets readyNumber to 4 unless it is already 4.
                        if (it.readyNumber != it.number - 1) {
                            it.readyNumber = it.number - 1
                            fighterLiveData.postValue(it)
                        }
                    }
                    ToastUtil.show(getApplication(), errorMessageOf(result.msg, "准备人数已满，不允许准备~"))
                }
                40 -> {
                    // Code 40 marks the user ready only when isUserFlagged is false, and shows no
                    // toast.
                    fighterLiveData.value?.let {
                        if (!it.isUserFlagged) {
                            it.user?.isReady = true
                            fighterLiveData.postValue(it)
                        }
                    }
                }
                50 -> {
                    fighterLiveData.value?.let {
                        // Status is set to 10 only if the fighter is not already fighting, which
                        // avoids a needless repost.
                        if (!it.isFighting) {
                            it.status = 10
                            fighterLiveData.postValue(it)
                        }
                    }
                    ToastUtil.show(getApplication(), errorMessageOf(result.msg, "已经开始带打啦，不允许准备~"))
                }
                else -> {
                    ToastUtil.show(getApplication(), errorMessageOf(result.msg))
                }
            }
        }
    }

    fun cancelReadyFighter() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = CommunitySource.cancelReadyFighter(getApplication(), fighterId)
            when (result.code) {
                1 -> {
                    fighterLiveData.value?.let {
                        it.user?.isReady = false
                        // Clamped so the count cannot go below zero. For example, readyNumber 0
                        // stays 0 instead of becoming -1.
                        it.readyNumber = Math.max(0, it.readyNumber - 1)
                        fighterLiveData.postValue(it)
                    }
                    readyState.postValue(false)
                }
                10 -> {
                    fighterLiveData.value?.let {
                        // Code 10 clears the ready flag only when isUserFlagged is true, and shows
                        // no toast.
                        if (it.isUserFlagged) {
                            it.user?.isReady = false
                            fighterLiveData.postValue(it)
                        }
                    }
                }
                30 -> {
                    fighterLiveData.value?.let {
                        if (!it.isFighting) {
                            it.status = 10
                            fighterLiveData.postValue(it)
                        }
                    }
                    ToastUtil.show(getApplication(), errorMessageOf(result.msg, "已经开始带打啦，不允许取消准备~"))
                }
                else -> {
                    ToastUtil.show(getApplication(), errorMessageOf(result.msg))
                }
            }
        }
    }

    private fun uploadImages(info1: String?, info2: String?): Boolean {
        // Having no pictures counts as success, and imageMap is left untouched.
        if (info1.isNullOrBlank() && info2.isNullOrBlank()) return true
        try {
            // Builds a new map that holds only this call's references. A URL already stored for
            // the same reference is kept, and a new reference starts as an empty string.
            val oldMap = imageMap
            if (oldMap == null) {
                val newMap = HashMap<String, String>()
                if (!info1.isNullOrBlank()) newMap[info1] = ""
                if (!info2.isNullOrBlank()) newMap[info2] = ""
                imageMap = newMap
            } else {
                val newMap = HashMap<String, String>()
                if (!info1.isNullOrBlank()) newMap[info1] = oldMap[info1] ?: ""
                if (!info2.isNullOrBlank()) newMap[info2] = oldMap[info2] ?: ""
                imageMap = newMap
            }

            // settleFighter reads the URLs back from this same map after the call returns.
            return VideoImageUploader.uploadImages(getApplication(), imageMap, "community")
        } catch (e: Exception) {
            Log.e("FighterViewModel", "uploadImg: $e")
            return false
        }
    }

    companion object {
        @JvmStatic
        fun sendCommand(sender: VoiceRoomEngine?, cmd: String, message: String) {
            // A null sender sends nothing. The outcome is only logged, and callers get no result.
            sender?.sendCustomMessage(cmd, message) { code, string ->
                logCommandResult(code, string)
            }
        }

        private fun logCommandResult(code: Int, string: String?) {
            Log.e("FighterViewModel", "sendCommand: $code - $string")
        }

        @JvmStatic
        fun errorMessageOf(errMsg: String?, defaultTip: String = "操作异常，请重试~"): String {
            // Both null and blank messages fall back to the default. For example, errorMessageOf("
            // ") returns the default tip.
            return if (errMsg.isNullOrBlank()) defaultTip else errMsg
        }
    }
}
