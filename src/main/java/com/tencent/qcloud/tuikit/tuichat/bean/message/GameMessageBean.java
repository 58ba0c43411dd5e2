/*
 * Parses a game invitation message's JSON into GameMessage and exposes its fields through getters
 * that return defaults when nothing was parsed. The display string and the extra are a fixed
 * invitation prefix followed by the game name. setupAppInfo builds a GaltenorAppInfo from the
 * parsed message for download handling. Replies that quote this message use GameReplyQuoteBean.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.floating.ResourcesHelper;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.GameMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.GameReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

public class GameMessageBean extends TUIMessageBean {

    private GameMessage msg;

    /**
     * Stays null until setupAppInfo is called with a parsed message whose id is positive.
     */
    public GaltenorAppInfo appInfo;

    /**
     * Builds appInfo only once: a later call keeps the values from the first build, and a null msg
     * or an id of 0 or less leaves appInfo null.
     */
    public void setupAppInfo() {
        if (msg != null && msg.id > 0 && appInfo == null) {
            appInfo = new GaltenorAppInfo();
            appInfo.appId = msg.id;
            appInfo.appName = msg.name;
            appInfo.setIconPath(msg.icon);
            appInfo.setAppPackageName(msg.pkgName);
            appInfo.coverUrl = msg.cover;
            appInfo.apkFrom = msg.apkFrom;
            appInfo.hasThirdDomin = msg.hasThirdDomain;
            appInfo.buttonText = msg.buttonText;
            appInfo.buttonStatus = msg.buttonStatus;
            // Inverts the handler's result: if isNotEmpty(buttonStatus) returns true the value is
            // 0, otherwise 1.
            appInfo.downloadButtonVisible = !DownButtonHandler.getInstance().isNotEmpty(msg.buttonStatus) ? 1 : 0;
        }
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData());
        if (!TextUtils.isEmpty(data)) {
            try {
                msg = TUIChatUtils.sGson.fromJson(data, GameMessage.class);
            } catch (Exception e) {
                TUIChatLog.e("GameMessageBean", "exception e = " + e);
            }
        }
        if (msg != null) {
            setExtra(getText());
        } else {
            setExtra(ResourcesHelper.getString(TUIChatService.getAppContext(), R.string.no_support_msg));
        }
    }

    public String getIcon() {
        return msg == null ? "" : msg.icon;
    }

    public String getText() {
        // Without a parsed message, the result is the prefix alone.
        return "邀请你一起玩" + (msg == null ? "" : msg.name);
    }

    public int getColor() {
        // Example: with msg.color 0 or no message the result is 0xff000000, while 0xff336699 is
        // returned unchanged.
        return (msg == null || msg.color == 0) ? 0xff000000 : msg.color;
    }

    public String getCover() {
        return msg == null ? "" : msg.cover;
    }

    public String getPackageName() {
        return msg == null ? "" : msg.pkgName;
    }

    @Override
    public String onGetDisplayString() {
        return getText();
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return GameReplyQuoteBean.class;
    }
}
