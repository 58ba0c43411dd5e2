/*
 * Holds string fields that describe an update entry and persists them as one JSON string in the
 * sp_update preferences. save and reStore must use the same isPublic flag because it selects the
 * key: GamePluginUtils' replacement package name when true, and this app's package name otherwise.
 * The size field is stored under the JSON key sz.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;

import com.galtenor.kxqp.util.master.GamePluginUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Upl {
    private String pkg;
    private String vc;
    private String vn;
    private String url;
    private String md5;
    private String size;
    private String showDialog;
    private String type;
    private String content;


    public String getVn() {
        return vn;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getVc() {
        return vc;
    }

    public void setVc(String vc) {
        this.vc = vc;
    }

    public String getUrl() {
        return url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShowDialog() {
        return showDialog;
    }

    public void setShowDialog(String showDialog) {
        this.showDialog = showDialog;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Null fields are left out of the JSON because JSONObject.put removes the key for a null
     * value. A JSONException aborts the whole save, so nothing is written.
     */
    public void save(Context context,boolean isPublic) {
                JSONObject object = new JSONObject();
                try {
                    object.put("pkg", pkg);
                    object.put("vc", vc);
                    object.put("vn", vn);
                    object.put("url", url);
                    object.put("md5", md5);
                    object.put("sz", size);
                    object.put("showDialog", showDialog);
                    object.put("content", content);
                    object.put("type", type);
                    SharedPrefsHelper.open(context, "sp_update").putString3(isPublic?GamePluginUtils.getReplacementPackageName(context):context.getPackageName(), object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
    }


    /**
     * Returns null when nothing is stored, because the default empty string makes the JSONObject
     * constructor throw and the exception is caught. Missing keys are read back as empty strings
     * through optString, so a field saved as null is restored as an empty string.
     */
    public static Upl reStore(Context context,boolean isPublic) {


        Upl u = null;

        try {
            // The instance is created before parsing, but the catch resets u so that it is never
            // returned when parsing fails.
            u = new Upl();
            JSONObject object = new JSONObject(SharedPrefsHelper.open
                    (context, "sp_update").getString(isPublic?GamePluginUtils.getReplacementPackageName(context):context.getPackageName(), ""));
            u.pkg = object.optString("pkg");
            u.vc = object.optString("vc");
            u.vn = object.optString("vn");
            u.url = object.optString("url");
            u.md5 = object.optString("md5");
            u.size = object.optString("sz");
            u.showDialog = object.optString("showDialog");
            u.content = object.optString("content");
            u.type = object.optString("type");
        } catch (JSONException e) {
            e.printStackTrace();
            u = null;
        }
        return u;
    }

    @Override
    public String toString() {
        return "Upl{" +
                "pkg='" + pkg + '\'' +
                ", vc='" + vc + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", vn='" + vn + '\'' +
                ", size='" + size + '\'' +
                ", showDialog='" + showDialog + '\'' +
                ", content='" + content + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
