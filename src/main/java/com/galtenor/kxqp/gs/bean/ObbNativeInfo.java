package com.galtenor.kxqp.gs.bean;

import org.json.JSONObject;

/**
 * The newest local obb files of a game below a given version: "main" and "patch" each with its
 * file, version and md5; mJSONObject_obbinfo maps the kind to the md5 for the server query.
 */
public class ObbNativeInfo {
    public JSONObject mJSONObject_obbinfo;
    public String main_md5;
    public String main_file;
    public int main_ver;
    public String patch_md5;
    public String patch_file;
    public int patch_ver;
}
