package com.android.admodule.config;

/**
 * The last-show-time key of an ad position; the same key that AdConfigNet reads through
 * {@link com.android.admodule.constant.AdPositionKeys}.
 */
public class AdPositionKeys {
    public static String getKeyByAdPosition(int adPosition) {
        return com.android.admodule.constant.AdPositionKeys.getPositionKey(adPosition);
    }
}
