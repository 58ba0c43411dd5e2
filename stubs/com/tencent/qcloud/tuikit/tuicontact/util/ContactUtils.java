/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuikit / tuicore), the IM UI kit that no registry
 * serves: only the members the app calls.
 */
/*
 * The TUIKit chat screens are not part of this app, so opening a chat only logs the request.
 */
package com.tencent.qcloud.tuikit.tuicontact.util;

import android.util.Log;

public class ContactUtils {
    private static final String TAG = "ContactUtils";

    public static void startChatActivity(String chatId, int chatType, String chatName, String draft) {
        Log.i(TAG, "chat not available: " + chatId + " (" + chatType + ") " + chatName);
    }

    public static void startChatFloating(Object host, String chatId, int chatType, String chatName) {
        Log.i(TAG, "chat not available: " + chatId + " (" + chatType + ") " + chatName);
    }
}
