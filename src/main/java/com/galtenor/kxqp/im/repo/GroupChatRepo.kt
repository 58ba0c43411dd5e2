/*
 * Loads a group's chat history from the Tencent IM SDK and turns it into voice-room message
 * entities. It works page by page: each request continues after the last message of the previous
 * page, and it stops once enough entities are collected or the SDK returns nothing more. Each
 * asynchronous SDK call is turned into a blocking one with a one-count latch, so the caller's
 * thread waits for every page. Only non-empty text messages and custom JSON payloads that carry a
 * recognised room-control command become entities.
 */
package com.galtenor.kxqp.im.repo

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.galtenor.kxqp.im.VoiceRoomMessageHelper
import com.galtenor.kxqp.im.entity.VoiceRoomMessageEntity
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

class GroupChatRepo(application: Application) : AndroidViewModel(application) {

    /**
     * Number of entities converted so far; the paging loop keeps going while it is below the
     * requested count.
     */
    private var loadedCount: Int = 0
    /**
     * Anchor for the next history request; it is set to the final message of each fetched page.
     */
    private var lastMessage: V2TIMMessage? = null

    fun loadGroupMessages(groupId: String, count: Int): List<VoiceRoomMessageEntity>? {
        // A count of zero or less returns null without any SDK call.
        if (count <= 0) return null
        loadedCount = 0
        var entities: ArrayList<VoiceRoomMessageEntity>? = null
        // Keeps requesting history after the last fetched message until enough entities are collected
        while (loadedCount < count) {
            // Null means the SDK reported an error. If this happens on the first page, the result
            // is null; on later pages the entities gathered so far are returned.
            val messages = fetchHistoryMessages(groupId, count) ?: break
            if (entities == null) {
                entities = ArrayList()
            }
            if (messages.isEmpty()) {
                return entities.toList()
            }
            // Messages that don't convert are skipped, so a page can add fewer entities than
            // messages. For example, if count is 20 and 15 of 20 messages convert, the loop
            // requests 20 more, and the total can then go past count.
            for (message in messages) {
                val entity = convertMessage(message) ?: continue
                entities.add(entity)
            }
            loadedCount = entities.size
            lastMessage = messages[messages.size - 1]
        }
        return entities?.toList()
    }

    /**
     * Each request asks for the full `count` again, not the remainder. The call blocks until
     * HistoryCallback counts the latch down on either success or error.
     */
    private fun fetchHistoryMessages(groupId: String, count: Int): List<V2TIMMessage>? {
        val latch = CountDownLatch(1)
        val result = Ref.ObjectRef<List<V2TIMMessage>?>()
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(
            groupId,
            count,
            lastMessage,
            HistoryCallback(latch, result),
        )
        latch.await()
        return result.element
    }

    private fun convertMessage(message: V2TIMMessage): VoiceRoomMessageEntity? {
        val textElem = message.textElem
        val text = textElem?.text
        // Text takes priority, so a message with non-empty text is never checked for a custom
        // payload.
        if (!text.isNullOrEmpty()) {
            return VoiceRoomMessageHelper.buildChatEntity(text, message.sender, message.nickName)
        }
        val customElem = message.customElem
        val payload = customElem?.data
        if (payload != null) {
            try {
                // Malformed UTF-8 JSON is caught below, and that message yields null.
                val json = JSONObject(String(payload, Charsets.UTF_8))
                val command = json.optString("command")
                val value = json.optString("message")
                if (command.isNotBlank() && value.isNotBlank() && VoiceRoomMessageHelper.isRoomControlCommand(command)) {
                    return VoiceRoomMessageHelper.buildCommandEntity(
                        command,
                        value,
                        message.sender,
                        message.nickName,
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    private class HistoryCallback(
        private val latch: CountDownLatch,
        private val result: Ref.ObjectRef<List<V2TIMMessage>?>,
    ) : V2TIMValueCallback<List<V2TIMMessage>?> {
        override fun onSuccess(messages: List<V2TIMMessage>?) {
            onResult(messages)
        }

        /**
         * The result is left unset here, so fetchHistoryMessages returns null.
         */
        override fun onError(code: Int, desc: String) {
            Log.e("GroupChatRepo", "onError: $code-$desc")
            latch.countDown()
        }

        fun onResult(messages: List<V2TIMMessage>?) {
            result.element = messages
            latch.countDown()
        }
    }
}
