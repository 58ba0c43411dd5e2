/*
 * Loads the voice-room planet list that backs the game picker, and creates a voice room from a
 * title, a game id and an optional notice. requestData hands LoadStateViewModel the planet list,
 * taken out of the network response. loadRoom validates the title, creates the room off the main
 * thread and posts the result to roomInfo, which callers observe through getRoomInfo.
 */
package com.galtenor.kxqp.im.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.im.VoiceRoomHelper2
import com.galtenor.kxqp.im.entity.VoiceRoomInfo
import com.galtenor.kxqp.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 语聊房游戏列表及创建房间
 */
class VoiceRoomGamesViewModel(application: Application) : LoadStateViewModel<@JvmSuppressWildcards List<Community>>(application) {


    /**
     * Receives null when validation fails, when the create call returns null, or when the response
     * has no data, so observers must handle null.
     */
    private val roomInfo = ZmLiveData<VoiceRoomInfo>()

    fun getRoomInfo(): LiveData<VoiceRoomInfo> {
        return roomInfo
    }

    fun loadRoom(
        title: String,
        gid: Int,
        notice: String?,
    ) {
        viewModelScope.launch {
            // Validation and the network call run inside withContext on the IO dispatcher, and the
            // value that block returns is then posted.
            roomInfo.postValue(withContext(Dispatchers.IO) {
                // 格式校验
                val errorMsg = VoiceRoomHelper2.validateRoomName(title)
                if (errorMsg.isNullOrEmpty()) {
                    val response = CommunitySource.createVoiceRoom(
                        getApplication(),
                        gid,
                        title,
                        notice
                    )
                    var data: VoiceRoomInfo? = null
                    if (response != null) {
                        // A code other than 1 shows the server-exception toast, but response.data
                        // is still posted, so data from such a response still reaches observers.
                        if (response.code != 1) {
                            ToastUtil.showToast(
                                getApplication(),
                                R.string.server_exception
                            )
                        }
                        data = response.data
                    }
                    data
                } else {
                    // With a non-empty validation message, the message is toasted, no request is
                    // made and null is posted.
                    ToastUtil.showToast(getApplication(), errorMsg)
                    null
                }
            })
        }
    }

    /**
     * The network result wraps the list one level deeper (data.list). Its code and msg are copied
     * into a new ResponseData whose data is that inner list. A null network result returns null.
     */
    override fun requestData(): ResponseData<List<Community>>? {
        val dataFromNet = CommunitySource.fetchVoiceRoomPlanets(getApplication())
        var dataFromDisk: ResponseData<List<Community>>? = null
        if (dataFromNet != null) {
            dataFromDisk = ResponseData()
            dataFromDisk.code = dataFromNet.code
            dataFromDisk.msg = dataFromNet.msg
            dataFromDisk.data =
                dataFromNet.data?.list
        }
        return dataFromDisk
    }
}
