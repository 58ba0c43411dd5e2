/*
 * Static helpers only: formatStyleCodeWithSuffix builds on formatStyleCode, and getDefDisplayStyle
 * is the only method that reads stored state.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;

/**
 * 样式码相关Util类
 * 用于server样式码数字转换成字符串("J1"或数字本身)
 * 用于获取默认样式码(62)和基础样式码(1)
 */
public class StyleCodeUtil {

    private static final String STYLE_CODE_J = "J1";

    //默认样式码
    private static final int DEFAULT_STYLE_CODE = 0x3E;//62
    private static final int DEFAULT_BASE_CODE = 0x01;
    private static final String SP_GLOBAL_CONFIG = "global_config";
    private static final String KEY_DEF_DISPLAY_STYLE = "defDisplayStyle";

    /**
     * 获取服务器返回的样式码值(带后缀)
     *
     * @param styleCode 原始样式码
     * @param hasSuffix 带后缀
     * @return 带后缀时如"J1_0"、"0_0"，否则如"J1"、"0"
     */
    public static String formatStyleCodeWithSuffix(int styleCode, boolean hasSuffix) {
        String result = formatStyleCode(styleCode);
        if (hasSuffix) {
            result = result + "_0";
        }
        return result;
    }

    /**
     * 获取服务器返回的样式码值
     * @param styleCode
     * @return 62返回"J1"，其余返回数字本身
     */
    public static String formatStyleCode(int styleCode) {
        // Compares against the literal 62, which equals DEFAULT_STYLE_CODE. For example, 62 gives
        // "J1", 5 gives "5", and a negative code keeps its sign, so -3 gives "-3".
        if (styleCode == 62) {
            return STYLE_CODE_J;
        } else {
            return String.valueOf(styleCode);
        }
    }

    /**
     * 从sp里获取保存的默认显示样式
     */
    public static int getDefDisplayStyle(Context context) {
        // Returns -1 when the key has never been saved, so callers must treat -1 as "no stored
        // style" rather than as a real code.
        return SharedPrefsHelper.open(context, SP_GLOBAL_CONFIG).getInt(KEY_DEF_DISPLAY_STYLE, -1);
    }

    public static int getDefaultStyleCode() {
        return DEFAULT_STYLE_CODE;
    }

    public static int getBaseStyleCode() {
        return DEFAULT_BASE_CODE;
    }


}
