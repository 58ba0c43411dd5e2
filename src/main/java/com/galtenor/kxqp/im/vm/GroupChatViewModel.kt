/*
 * Loads a group's messages from GroupChatRepo on an IO coroutine and reports them through two
 * LiveData: the message list and a numeric load status. Status 1 means messages arrived, 2 means
 * the repo returned null or threw, and 3 means an empty list. groupId must be set before
 * loadGroupMessages is called, and the isLoading flag drops any call made while a load is still
 * running.
 */
package com.galtenor.kxqp.im.vm

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.im.entity.VoiceRoomMessageEntity
import com.galtenor.kxqp.im.repo.GroupChatRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GroupChatViewModel(
    application: Application,
) : AndroidViewModel(application) {
    private val repo = GroupChatRepo(application)

    // 消息加载状态
    private val loadStatus = MutableLiveData<Int>()
    fun getLoadStatusLiveData(): LiveData<Int> = loadStatus

    // 消息
    private val messages = ZmLiveData<List<VoiceRoomMessageEntity>>()
    fun getMessagesLiveData(): LiveData<List<VoiceRoomMessageEntity>> = messages

    // 房间群组ID
    var groupId: String = ""

    // 是否正在加载中
    private var isLoading = false

    /**
     * 加载群聊消息
     */
    fun loadGroupMessages() {
        // Drops a second call while one is in flight, so two loads cannot run against the repo at
        // the same time.
        if (isLoading) return

        isLoading = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Fetches up to 10 messages of the group; the repo keeps the paging anchor.
                val messageList = repo.loadGroupMessages(groupId, 10)
                when {
                    messageList == null -> {
                        loadStatus.postValue(2)
                    }

                    messageList.isNotEmpty() -> {
                        // Messages are posted before status 1, so an observer of the status finds
                        // the new list already queued.
                        messages.postValue(messageList)
                        loadStatus.postValue(1)
                    }

                    else -> {
                        // An empty list sets only status 3 and leaves the previous messages in
                        // place.
                        loadStatus.postValue(3)
                    }
                }
            } catch (e: Exception) {
                loadStatus.postValue(2)
                e.printStackTrace()
                Log.e("GroupChatViewModel", "loadGroupMessage: $e")
            } finally {
                // This is reset in finally, so a thrown exception does not block later loads.
                isLoading = false
            }
        }
    }

    companion object
}
