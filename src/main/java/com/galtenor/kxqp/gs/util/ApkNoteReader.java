package com.galtenor.kxqp.gs.util;

import android.content.Context;

import com.galtenor.kxqp.gs.ui.make_money.ApkImageHelper;

import org.json.JSONObject;

import java.io.File;

/**
 * A value of the note that a shared copy of the app carries in its apk trailer (the same note
 * VipUtil.readPackageInfo2 reads), e.g. "rid" or "accaid". Empty when the apk has none.
 */
public class ApkNoteReader {

    public static String getApkNote(String key, Context context) {
        try {
            String trailer = ApkUtil.readTrailer(new File(ApkImageHelper.getApkPath(context)));
            if (StringUtils.isEmpty(trailer)) {
                return "";
            }
            return new JSONObject(VipUtil.decryptInfo(trailer)).optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
