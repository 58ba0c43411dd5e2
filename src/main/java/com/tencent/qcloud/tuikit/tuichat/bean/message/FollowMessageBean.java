/*
 * Parses a follow message's JSON into FollowMessage; its text serves as both the extra and the
 * display string, and its link is exposed separately. When parsing fails, the extra holds the
 * unsupported-message string. getText then returns that extra, so the display shows the same
 * string.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.floating.ResourcesHelper;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.FollowMessage;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

public class FollowMessageBean extends TUIMessageBean {
    private FollowMessage followMessage;

    @Override
    public String onGetDisplayString() {
        return getText();
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData());
        if (!TextUtils.isEmpty(data)) {
            try {
                followMessage = TUIChatUtils.sGson.fromJson(data, FollowMessage.class);
            } catch (Exception e) {
                TUIChatLog.e("CustomLinkMessageBean", "exception e = " + e);
            }
        }
        if (followMessage != null) {
            // A parsed message with a null text stores a null extra here.
            setExtra(followMessage.text);
        } else {
            setExtra(ResourcesHelper.getString(TUIChatService.getAppContext(), R.string.no_support_msg));
        }
    }


    public String getText() {
        // Falls back to the extra, which onProcessMessage set to the unsupported-message string if
        // parsing failed.
        return followMessage != null ? followMessage.text : getExtra();
    }

    public String getLink() {
        return followMessage != null ? followMessage.link : "";
    }
}
