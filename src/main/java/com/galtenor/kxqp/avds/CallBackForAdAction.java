package com.galtenor.kxqp.avds;

import java.util.Map;

public interface CallBackForAdAction {
    /**
     * Values in the map are plain Objects, so receivers must cast them.
     */
    void onHandle(int position, Map<String, Object> map);
    void onRemember();
    void onAdDismiss();
}
