/*
 * Remembers each user picked for an @-mention and, on request, builds a JSON object of nicknames
 * still found in the text mapped to their ids. selectUser records the pair and publishes the pick;
 * buildMentionJson reads the accumulated map.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.gs.bean.FollowUserItem
import com.galtenor.kxqp.util.GsonHolder

/**
 * @ 用户
 */
class AtViewModel(app: Application) : AndroidViewModel(app) {
    val nicknameToRid: MutableMap<String, Int> = linkedMapOf()

    private val selectedUserData: ZmLiveData<FollowUserItem> = ZmLiveData()
    val selectedUser: LiveData<FollowUserItem>
        get() = selectedUserData

    fun selectUser(user: FollowUserItem?) {
        // A repeated nickname replaces its earlier id; null records nothing but is still
        // published.
        user?.let { nicknameToRid[it.targetNickname] = it.targetRid }
        selectedUserData.value = user
    }

    fun buildMentionJson(content: String?): String {
        if (content.isNullOrBlank() || nicknameToRid.isEmpty()) return ""

        val ids = linkedMapOf<String, Int>()
        for (nickname in nicknameToRid.keys) {
            // Matching is a plain substring test: with nicknames "ab" and "abc", text "@abc"
            // matches both.
            if (content.contains("@$nickname")) {
                nicknameToRid[nickname]?.let { ids[nickname] = it }
            }
        }
        // Entries keep insertion order; no match returns an empty string, not "{}".
        return if (ids.isEmpty()) "" else GsonHolder.getGson().toJson(ids)
    }
}
