package com.galtenor.kxqp.gs.ui.add;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A game on the phone that the import guide offers: package, name, icon file and whether it is
 * checked. json is the game as the click report sends it ({"pkg", "name"}).
 */
public class GuideItem implements Serializable {
    public String packageName;
    public String appName;
    public String iconPath;
    public boolean selected;
    public String json;

    public GuideItem(String packageName, String appName, String iconPath) {
        this.packageName = packageName;
        this.appName = appName;
        this.iconPath = iconPath;
        JSONObject object = new JSONObject();
        try {
            object.put("pkg", packageName);
            object.put("name", appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.json = object.toString();
    }
}
