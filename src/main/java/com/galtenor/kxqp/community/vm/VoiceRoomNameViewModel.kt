/*
 * Loads a voice room's name on the IO dispatcher through CommunitySource and posts it to roomName.
 * A fixed default text is posted when the response has no Title or its name is null or empty.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.Title
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 语音房间名称 ViewModel
 */
class VoiceRoomNameViewModel(application: Application) : AndroidViewModel(application) {

    private val _roomName = MutableLiveData<String>()
    val roomName: LiveData<String> = _roomName

    fun loadRoomName(voiceRoomId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val data = CommunitySource.fetchVoiceRoomName(getApplication(), voiceRoomId)
            val title = data?.data as? Title
            val name = title?.name
            _roomName.postValue(if (name.isNullOrEmpty()) "和我一起开黑吧" else name)
        }
    }
}
