/*
 * Asks the VoiceRoomEngine instance for the room's audience and publishes the list as
 * VoiceRoomUser objects along with a status. Status 1 means users came back, 6 means code 0 with a
 * null or empty list, and 2 means any nonzero code. Values are sent with postValue, so the
 * callback can run on any thread.
 */
package com.galtenor.kxqp.im.vm

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mibelor.tuivoiceroom.model.entity.VoiceRoomUser
import com.mibelor.tuivoiceroom.model.VoiceRoomEngine
class VoiceRoomAudiencesViewModel(application: Application) : AndroidViewModel(application) {
    private val stateLiveData = MutableLiveData<Int>()

    fun getState(): LiveData<Int> = stateLiveData

    private val audiencesLiveData: MutableLiveData<List<VoiceRoomUser>> = MutableLiveData()

    fun getAudiences(): LiveData<List<VoiceRoomUser>> = audiencesLiveData

    fun fetchAudiences() {
        VoiceRoomEngine.getInstance(getApplication()).fetchAudiences(null) { code, message, data ->
            Log.e("VoiceRoomAudiences", "fetchAudiencesIfNotInit: $code - $message")
            if (code == 0) {
                // A null data list posts null rather than an empty list.
                audiencesLiveData.postValue(data?.map { VoiceRoomUser(it) })
                stateLiveData.postValue(if (data.isNullOrEmpty()) 6 else 1)
            } else {
                // On failure the audience list is left unchanged.
                stateLiveData.postValue(2)
            }
        }
    }
}
