/*
 * Builds the "msg-hint" entry of the mine page, with the unread message count taken from
 * MessagesHelper, or null when the switcher config is off. fillMsgCount is static so other code
 * can refresh the count on an existing entry.
 */
package com.galtenor.kxqp.gs.ui.mine.v3.menu;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.alibaba.fastjson.JSONObject;
import com.android.spush.MessagesHelper;
import com.galtenor.kxqp.gs.ui.mine.v3.page.MinePageLoader;
import com.galtenor.kxqp.gs.util.SwitchConfig;

public class MsgHintItem implements MinePageLoader.MineItem {

    @Override
    public JSONObject buildJson(Context context) {
        return buildMsgHint(context);
    }

    private JSONObject buildMsgHint(Context context) {
        boolean openSwitcher = SwitchConfig.getInstance(context).isSwitcherEnabled();
        if (!openSwitcher) {
            return null;
        }
        JSONObject msgHint = new JSONObject();
        msgHint.put("type", "msg-hint");
        msgHint.put("id", "msg-hint");
        attachUnreadCount(context, msgHint);
        return msgHint;
    }

    private void attachUnreadCount(Context context, JSONObject msgHint) {
        // Reads the LiveData's current value without observing it, so the count is whatever was
        // last posted; before any post the value is null.
        LiveData<MessagesHelper.UnReadCount> liveData = MessagesHelper.getInstance(context).getAllUnReadCountLiveData();
        MessagesHelper.UnReadCount unReadCount = null;
        if (liveData != null && liveData.getValue() != null) {
            unReadCount = liveData.getValue();
        }
        fillMsgCount(unReadCount, msgHint);
    }

    public static JSONObject fillMsgCount(MessagesHelper.UnReadCount unReadCount, JSONObject msgHint) {
        if (msgHint == null) {
            msgHint = new JSONObject();
        }
        // A null count writes an empty string rather than omitting the key. A null msgHint gets a
        // new object first, so the method never returns null.
        msgHint.put("msgCount", unReadCount != null ? unReadCount.getCountStr() : "");
        return msgHint;
    }

}
