/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: the chat page base, of which the app uses the reading of a chat's launch intent.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.content.Intent;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

public class TUIBaseChatActivity {
    public static final String CHAT_ID = "chatId";
    public static final String CHAT_NAME = "chatName";
    public static final String CHAT_TYPE = "chatType";

    /**
     * The chat the intent opens: its "chatId", "chatName" and "chatType" (one-to-one when absent).
     * A null intent gives a one-to-one chat with no id.
     */
    public static ChatInfo getChatInfo(Intent intent) {
        ChatInfo chatInfo = new ChatInfo();
        if (intent != null) {
            chatInfo.setId(intent.getStringExtra(CHAT_ID));
            chatInfo.setChatName(intent.getStringExtra(CHAT_NAME));
            chatInfo.setType(intent.getIntExtra(CHAT_TYPE, ChatInfo.TYPE_C2C));
        }
        return chatInfo;
    }
}
