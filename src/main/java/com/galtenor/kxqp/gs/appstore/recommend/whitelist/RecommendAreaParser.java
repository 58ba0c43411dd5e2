package com.galtenor.kxqp.gs.appstore.recommend.whitelist;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the regions an app is offered in from an app item's "area" array.
 */
public class RecommendAreaParser {

    /** The item's areas in order; empty when the item is null or has no "area" array. */
    public static List<String> parseArea(JSONObject item) {
        List<String> areas = new ArrayList<>();
        JSONArray array = item == null ? null : item.optJSONArray("area");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String area = array.optString(i);
                if (area != null && !area.isEmpty()) {
                    areas.add(area);
                }
            }
        }
        return areas;
    }
}
