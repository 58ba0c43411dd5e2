package com.galtenor.kxqp.gs.ui.tencentpage;

import java.util.TreeMap;

/**
 * The form parameters of the game page's requests, sorted by name (TencentRepository signs them
 * in that order): a timestamp in seconds, and for events the event's own fields.
 */
public class ParamsFactory {

    public static TreeMap<String, String> buildBaseParams() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    public static TreeMap<String, String> buildEventParams(String type, String sceneCode, String scenePosition,
                                                           String videoNo, String extId) {
        TreeMap<String, String> params = buildBaseParams();
        params.put("type", type == null ? "" : type);
        params.put("scene_code", sceneCode == null ? "" : sceneCode);
        params.put("scene_position", scenePosition == null ? "" : scenePosition);
        params.put("video_no", videoNo == null ? "" : videoNo);
        params.put("ext_id", extId == null ? "" : extId);
        return params;
    }
}
