/*
 * Static converters between JSON text and two kinds of list: area names and permission beans.
 * Parsing always returns a list, which is empty when the text is empty or malformed; the
 * permission encoder returns null for a null or empty list. Permissions are encoded as a bare
 * array but parsed from an object holding the array under "permission_array". The encoder's output
 * therefore has to be placed under that key before parsePermissionInfos can read it.
 */
package com.galtenor.kxqp.gs.db;

import com.galtenor.kxqp.gs.bean.PermissionBean;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class AppStartAppAreaDbUtil {


    /**
     * 解析地区信息
     */
    public static List<String> parseAreas(String str) {
        LogUtil2.debug("AppStartAppAreaDataBaseDBUtil", "parseAreas enter");
        // Expects a bare JSON array of strings; for ["a","","b"] the result is [a, b], because
        // empty entries are skipped.
        List<String> strings = new ArrayList<>();
        if (!StringUtils.isEmpty(str)) {
            LogUtil2.debug("AppStartAppAreaDataBaseDBUtil", "parseAreas str:" + str);
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(str);
                // An empty array only logs and leaves the list empty.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optString gives the text form of non-string elements, so a number 5
                        // becomes "5".
                        String string = jsonArray.optString(i);
                        if (!StringUtils.isEmpty(string)) {
                            strings.add(string);
                            LogUtil2.debug("AppStartAppAreaDataBaseDBUtil", "parseAreas i:" + i + "area:" + string);
                        }
                    }

                } else {
                    LogUtil2.debug("AppStartAppAreaDataBaseDBUtil", "parseAreas jsonArray is null");
                }
            } catch (JSONException e) {
                // Only the JSONArray constructor can throw here, so malformed text ends with an
                // empty list.
                e.printStackTrace();
                LogUtil2.debug("AppStartAppAreaDataBaseDBUtil", "parseAreas json fail");
            }
        } else {
            LogUtil2.debug("AppStartAppAreaDataBaseDBUtil", "parseAreas str is null");
        }

        return strings;
    }

    /**
     * 将权限集合转为json数组
     */
    public static JSONArray permissionsToJsonArray(List<PermissionBean> permissionBeans) {
        JSONArray array = null;
        // A null or empty list gives null rather than an empty array.
        if (permissionBeans != null && permissionBeans.size() > 0) {
            try {
                array = new JSONArray();
                for (int i = 0; i < permissionBeans.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    // These key names must match the ones parsePermissionInfos reads.
                    jsonObject.put("permission_key", permissionBeans.get(i).key);
                    jsonObject.put("permission_name", permissionBeans.get(i).name);
                    jsonObject.put("permission_content", permissionBeans.get(i).content);
                    jsonObject.put("permission_grant", permissionBeans.get(i).grant);
                    jsonObject.put("permission_rationale", permissionBeans.get(i).rationale);
                    jsonObject.put("permission_force", permissionBeans.get(i).force);
                    // One object per bean, in list order.
                    array.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * 解析权限信息
     */
    public static List<PermissionBean> parsePermissionInfos(String str) {
        LogUtil2.debug("AppStartAppAreaDataBaseDBUtil", "parsePermissionInfos enter");
        // Created up front and returned on every path, so the result is never null.
        List<PermissionBean> permissionBeans = new ArrayList<>();
        if (!StringUtils.isEmpty(str)) {
            LogUtil2.debug("AppStartAppAreaDataBaseDBUtil", "parsePermissionInfos str:" + str);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(str);
                // The array must sit under "permission_array" inside an object. A bare array, such
                // as permissionsToJsonArray returns, fails in the JSONObject constructor and gives
                // an empty list.
                JSONArray jsonArray = jsonObject.optJSONArray("permission_array");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                        // Elements that are not objects are skipped.
                        if (jsonObject1 != null) {
                            PermissionBean permissionBean = new PermissionBean();
                            String key = jsonObject1.optString("permission_key");
                            String name = jsonObject1.optString("permission_name");
                            String content = jsonObject1.optString("permission_content");
                            // Missing boolean keys read as false, and missing strings as "".
                            boolean grant = jsonObject1.optBoolean("permission_grant");
                            boolean rationale = jsonObject1.optBoolean("permission_rationale");
                            boolean force = jsonObject1.optBoolean("permission_force");
                            permissionBean.key = key;
                            permissionBean.name = name;
                            permissionBean.content = content;
                            permissionBean.grant = grant;
                            permissionBean.rationale = rationale;
                            permissionBean.force = force;
                            permissionBeans.add(permissionBean);
                        }
                    }
                } else {
                    LogUtil2.debug("AppStartAppAreaDataBaseDBUtil", "parsePermissionInfos jsonArray is null");
                }
            } catch (JSONException e) {
                // Malformed text is only printed here, and the list returned is empty.
                e.printStackTrace();
            }
        } else {
            LogUtil2.debug("AppStartAppAreaDataBaseDBUtil", "parsePermissionInfos is null");
        }
        return permissionBeans;
    }
}
