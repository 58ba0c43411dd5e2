/*
 * Shows the in-game login guide only for the single hard-coded package. AppConfig.isFlagW must
 * also hold, and global_config must store 1 under the login-way key suffixed with that package.
 */
package com.galtenor.kxqp.gs.helper;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

/**
 * 内部登录辅助类
 */
public class InnerLoginHelper {


    /**
     * 是否应该显示内部登录引导窗
     *
     * @param context 上下文
     * @param pkg     游戏包名
     */
    public static boolean shouldShowInnerLogin(Context context, String pkg) {
        String innerSupportPkg = "com.tencent.ig";
        return TextUtils.equals(pkg, innerSupportPkg) && AppConfig.isFlagW(context) && SharedPrefsHelper
                .open(context, "global_config")
                .getInt("show_key_game_inner_login_way" + innerSupportPkg, 0) == 1;
    }
}
