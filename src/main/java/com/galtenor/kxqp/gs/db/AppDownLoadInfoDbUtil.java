/*
 * Fronts the download-info table and converts a bean's base and split entries to and from the JSON
 * text stored in its base and split columns. The instance methods check their input or pass
 * straight through to the helper singleton; the static methods do the encoding. A base entry
 * becomes one JSON object. Splits become objects in an array wrapped under the "split_arry" key.
 * Extra diff fields on each entry are written and read by DiffHelper. Parsers return an empty bean
 * or list on empty or malformed text, while encoders return null on empty input, which the helper
 * stores as an empty string.
 */
package com.galtenor.kxqp.gs.db;

import android.content.Context;

import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoChildBean;
import com.galtenor.kxqp.gs.util.DiffHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDownLoadInfoDbUtil {

    /**
     * Holds no state of its own; the instance only routes calls to the helper singleton.
     */
    private static AppDownLoadInfoDbUtil instance;

    private AppDownLoadInfoDbUtil() {
    }

    public static AppDownLoadInfoDbUtil getInstance() {
        if (instance == null) {
            synchronized (AppDownLoadInfoDbUtil.class) {
                if (instance == null) {
                    instance = new AppDownLoadInfoDbUtil();
                }
            }
        }
        return instance;
    }

    public AppDownLoadInfoBean queryItem(Context context, String pkg) {
        LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "queryItem  enter");
        // Returns null when no row exists for this package.
        return AppDownLoadInfoDbHelper.getInstance(context).query(pkg);
    }

    public void insertItem(Context context, AppDownLoadInfoBean appDownLoadInfoBean) {
        LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "insertItem enter");
        // A null bean or empty package is dropped with just a log line, since package_name is the
        // table's key and the helper binds it in its lookup.
        if (appDownLoadInfoBean == null || StringUtils.isEmpty(appDownLoadInfoBean.pkg)) {
            LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "insertItem fail because (appDownLoadInfoBean or pkg) is null");
            return;
        }

        LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "insertItem  appDownLoadInfoBean:" + appDownLoadInfoBean);
        AppDownLoadInfoDbHelper.getInstance(context).saveItem(appDownLoadInfoBean);
    }

    public boolean delete(Context context, String key, String value) {
        LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "deleteItem : ");
        // key is used by the helper as a column name and value is bound; the result is true only
        // if a row was removed.
        return AppDownLoadInfoDbHelper.getInstance(context).delete(key, value);
    }

    /**
     * 解析分包数据
     */
    public static List<AppDownLoadInfoChildBean> parseSplitInfos(String str) {
        LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "parseSplit enter");
        // Created before parsing and returned on every path, so callers always get a non-null
        // list.
        List<AppDownLoadInfoChildBean> appDownLoadInfoChildBeans = new ArrayList<>();
        if (!StringUtils.isEmpty(str)) {
            LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "parseSplit str:" + str);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(str);
                // Expects an object holding the array under "split_arry", the shape wrapSplitArray
                // writes. A bare array string fails in the JSONObject constructor and yields an
                // empty list.
                JSONArray jsonArray = jsonObject.optJSONArray("split_arry");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                        // Elements that are not objects are skipped, so the list can be shorter
                        // than the array.
                        if (jsonObject1 != null) {
                            LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "parseSplit jsonObject1:" + jsonObject1.toString());
                            // The opt getters return "" for missing strings and 0 for missing
                            // numbers, so an incomplete entry still produces a bean.
                            String type = jsonObject1.optString("type");// 类型
                            String name = jsonObject1.optString("name");// 文件名字
                            String md5 = jsonObject1.optString("md5");
                            String url = jsonObject1.optString("url");// 下载文件的url
                            long size = jsonObject1.optLong("size");// 文件大小
                            String filePath = jsonObject1.optString("file_path");// 文件路径
                            String pkg = jsonObject1.optString("package_name");// 包名
                            String versionCode = jsonObject1.optString("version_code");// 版本号
                            int isHas = jsonObject1.optInt("ishas");
                            int download_status = jsonObject1.optInt("download_status");
                            AppDownLoadInfoChildBean appDownLoadInfoChildBean = new AppDownLoadInfoChildBean();
                            appDownLoadInfoChildBean.type = type;
                            appDownLoadInfoChildBean.name = name;
                            appDownLoadInfoChildBean.md5 = md5;
                            appDownLoadInfoChildBean.url = url;
                            appDownLoadInfoChildBean.size = size;
                            appDownLoadInfoChildBean.filePath = filePath;
                            appDownLoadInfoChildBean.pkg = pkg;
                            appDownLoadInfoChildBean.versionCode = versionCode;
                            appDownLoadInfoChildBean.isHas = isHas;
                            appDownLoadInfoChildBean.download_status = download_status;

                            // 差分
                            DiffHelper.parseDiffColumn(appDownLoadInfoChildBean, jsonObject1);

                            // For stored text {"split_arry":[{...},{...}]}, two beans are added in
                            // array order.
                            appDownLoadInfoChildBeans.add(appDownLoadInfoChildBean);
                        }
                    }
                } else {
                    LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "parseSplit jsonArray is null");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "parseSplit json fail");
            }
        } else {
            LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "parseSplit str is null");
        }


        return appDownLoadInfoChildBeans;
    }

    public static JSONObject wrapSplitArray(JSONArray splitArray) {
        JSONObject splitJSON = null;
        // A null array, as splitInfosToJsonArray returns for no splits, passes through as null.
        if (splitArray != null) {
            try {
                splitJSON = new JSONObject();
                splitJSON.put("split_arry", splitArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return splitJSON;
    }

    /**
     * 分包信息转json array
     */
    public static JSONArray splitInfosToJsonArray(List<AppDownLoadInfoChildBean> splitInfos) {
        LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "splitInfosToJsonArry  splitInfos enter");
        JSONArray jsonArray = null;
        // A null or empty list gives null, not an empty array, which leads splitInfoToJsonString
        // to return null.
        if (splitInfos != null && splitInfos.size() > 0) {
            try {
                jsonArray = new JSONArray();
                for (int i = 0; i < splitInfos.size(); i++) {
                    AppDownLoadInfoChildBean splitInfo = splitInfos.get(i);
                    LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "splitInfosToJsonArry  splitInfos :" + splitInfo + " i:" + i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", splitInfo.type);
                    jsonObject.put("name", splitInfo.name);
                    jsonObject.put("md5", splitInfo.md5);
                    jsonObject.put("url", splitInfo.url);
                    jsonObject.put("size", splitInfo.size);
                    jsonObject.put("file_path", splitInfo.filePath);
                    jsonObject.put("package_name", splitInfo.pkg);
                    jsonObject.put("version_code", splitInfo.versionCode);
                    jsonObject.put("ishas", splitInfo.isHas);
                    jsonObject.put("download_status", splitInfo.download_status);
                    // 差分
                    DiffHelper.putDiffColumn(splitInfo, jsonObject);

                    LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "splitInfosToJsonArry  jsonObject :" + jsonObject.toString() + " i:" + i);
                    // Putting at index i appends, since i runs upward from 0.
                    jsonArray.put(i, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * 解析base信息
     */
    public static AppDownLoadInfoChildBean parseBaseInfo(String string) {
        LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "parseBase enter");
        // The bean is created before parsing, so empty or malformed text yields a bean with
        // default fields, never null.
        AppDownLoadInfoChildBean appDownLoadInfoChildBean = new AppDownLoadInfoChildBean();
        if (!StringUtils.isEmpty(string)) {
            JSONObject jsonObject;
            try {
                // The text must be a single JSON object, the shape baseToJson produces.
                jsonObject = new JSONObject(string);
                LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "parseBase jsonObject:" + jsonObject.toString());
                String type = jsonObject.optString("type");
                String name = jsonObject.optString("name");
                String md5 = jsonObject.optString("md5");
                String url = jsonObject.optString("url");
                long size = jsonObject.optLong("size");
                String filePath = jsonObject.optString("file_path");
                String pkg = jsonObject.optString("package_name");
                String versionCode = jsonObject.optString("version_code");
                int isHas = jsonObject.optInt("ishas");
                int download_status = jsonObject.optInt("download_status");
                appDownLoadInfoChildBean.type = type;
                appDownLoadInfoChildBean.name = name;
                appDownLoadInfoChildBean.md5 = md5;
                appDownLoadInfoChildBean.url = url;
                appDownLoadInfoChildBean.size = size;
                appDownLoadInfoChildBean.filePath = filePath;
                appDownLoadInfoChildBean.pkg = pkg;
                appDownLoadInfoChildBean.versionCode = versionCode;
                appDownLoadInfoChildBean.isHas = isHas;
                appDownLoadInfoChildBean.download_status = download_status;
                // 差分
                DiffHelper.parseDiffColumn(appDownLoadInfoChildBean, jsonObject);

                LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "parseBase base :" + appDownLoadInfoChildBean.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "parseBase json fail :");
            }

        } else {
            LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "parseBase is null");
        }
        return appDownLoadInfoChildBean;
    }

    /**
     * base信息转json
     */
    public static JSONObject baseToJson(AppDownLoadInfoChildBean base) {
        LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "baseToJson enter");
        JSONObject jsonObject = null;
        // A null base gives null. After a JSONException the partly filled object is still
        // returned.
        if (base != null) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("type", base.type);
                jsonObject.put("name", base.name);
                jsonObject.put("md5", base.md5);
                jsonObject.put("url", base.url);
                jsonObject.put("size", base.size);
                jsonObject.put("file_path", base.filePath);
                jsonObject.put("package_name", base.pkg);
                jsonObject.put("version_code", base.versionCode);
                jsonObject.put("ishas", base.isHas);
                jsonObject.put("download_status", base.download_status);
                // 差分
                DiffHelper.putDiffColumn(base, jsonObject);

                LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "baseToJson jsonObject:" + jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil2.debug("AppDownLoadInfoDataBaseDBUtil", "baseToJson json fail");
            }
        }
        return jsonObject;
    }

    /**
     * base信息转JonString
     */
    public static String baseToJsonString(AppDownLoadInfoBean appDownLoadInfoBean) {
        String baseStr = null;
        // The bean itself must not be null; only its base being empty is checked. For an empty
        // base the result is null, which the helper stores as "".
        if (!appDownLoadInfoBean.baseIsEmpty()) {
            JSONObject baseJson = baseToJson(appDownLoadInfoBean.mBase);
            if (baseJson != null) {
                baseStr = baseJson.toString();
            }
        }
        return baseStr;
    }

    /**
     * 分包信息转JSONString
     */
    public static String splitInfoToJsonString(AppDownLoadInfoBean appDownLoadInfoBean) {
        String splitStr = null;
        // Null when there are no splits. Otherwise the result is text such as
        // {"split_arry":[...]}, which parseSplitInfos reads back.
        if (!appDownLoadInfoBean.splitInfoIsEmpty()) {
            JSONArray splitJsonArray = splitInfosToJsonArray(appDownLoadInfoBean.mSplits);
            // Wrapping under "split_arry" is required, because parseSplitInfos looks for the array
            // only under that key.
            JSONObject splitJson = wrapSplitArray(splitJsonArray);
            if (splitJson != null) {
                splitStr = splitJson.toString();
            }
        }
        return splitStr;
    }
}
