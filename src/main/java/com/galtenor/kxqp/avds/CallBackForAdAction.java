package com.galtenor.kxqp.avds;

import java.util.Map;

public interface CallBackForAdAction {
    /**
     * Values in the map are plain Objects, so receivers must cast them.
     */
    void onHandle(int position, Map<String, Object> map);
    void onRemember();
    /**
     * type tells how the ad was closed (0: closed normally).
     */
    void onAdDismiss(int type);
}
