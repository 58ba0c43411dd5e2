/*
 * Parses an agreement message's JSON into AgreementMessage and exposes its text, link and showtime
 * flag. When the JSON is empty or fails to parse, these fall back to an empty string, an empty
 * string and false. The display string is the text, or a fixed label when a link is present.
 * onProcessMessage stores that string as the extra, or the unsupported-message string when nothing
 * was parsed.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.floating.ResourcesHelper;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.AgreementMessage;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

public class AgreementMessageBean extends TUIMessageBean {
    private AgreementMessage msg;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        String data = new String(v2TIMMessage.getCustomElem().getData());
        if (!TextUtils.isEmpty(data)) {
            try {
                msg = TUIChatUtils.sGson.fromJson(data, AgreementMessage.class);
            } catch (Exception e) {
                TUIChatLog.e("AgreementMessageBean", "exception e = " + e);
            }
        }
        // msg stays null when the data is empty or Gson throws; the exception is only logged.
        if (msg != null) {
            setExtra(getDisplayText());
        } else {
            setExtra(ResourcesHelper.getString(TUIChatService.getAppContext(), R.string.no_support_msg));
        }
    }

    public String getText() {
        return msg == null ? "" : msg.text;
    }

    public String getLink() {
        return msg == null ? "" : msg.link;
    }


    public boolean showtime() {
        return msg != null && msg.showtime;
    }

    private String getDisplayText() {
        String text = "";
        // Example: with an empty link and text "hi", the display is "hi"; with any non-empty link,
        // the display is the fixed label and the text is not shown.
        if (TextUtils.isEmpty(getLink())) {
            text = getText();
        } else {
            text = "[公约]";
        }
        return text;
    }

    @Override
    public String onGetDisplayString() {
        return getDisplayText();
    }
}
