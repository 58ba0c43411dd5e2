package com.galtenor.kxqp.database;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the obb_info_json column (OBB file path -> file info) as JSON text.
 */
public class ObbInfoConverter {

    public String obbInfoToJson(JSONObject obbInfo) {
        return obbInfo == null ? null : obbInfo.toString();
    }

    public JSONObject jsonToObbInfo(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
