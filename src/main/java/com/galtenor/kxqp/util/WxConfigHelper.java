package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.UrlOpener;
import com.zero.support.core.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report data and bookkeeping of a jump to a WeChat mini program from the download guide.
 */
public class WxConfigHelper {

    /** The report fields of the dialog that leads to the jump; WeixinJumper takes it as PopupInfo. */
    public static class DialogInfo extends PopupHelper.PopupInfo {
        public String source;
        public String pageName;
        public String pageTag;
    }

    public static String getPageName(Activity activity) {
        return UrlOpener.getCurrentPage(activity);
    }

    /** The screen the dialog was shown on. */
    public static String getPageTag(Activity activity) {
        return activity == null ? "" : activity.getClass().getSimpleName();
    }

    /**
     * Keeps the last jump (mini program, list position, game, result) in "sp_config" under
     * "sp_key_last_wx_jump".
     */
    public static void recordJump(WXconfig config, int position, String packageName, int result) {
        if (config == null) {
            return;
        }
        JSONObject record = new JSONObject();
        try {
            record.put("appid", config.appid);
            record.put("position", position);
            record.put("pkg", packageName);
            record.put("result", result);
            record.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        Context context = AppContext.getContext();
        SharedPrefsHelper.open(context, "sp_config").putString("sp_key_last_wx_jump", record.toString());
    }
}
