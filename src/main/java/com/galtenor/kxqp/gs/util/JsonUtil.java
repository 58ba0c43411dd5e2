/*
 * Converts between JSON text and the app's beans. Server responses for search, cities, proxy
 * regions, login areas, game types, accounts and download metadata are parsed into beans, and some
 * beans are written back to JSON for the download database and shared preferences. Many parsers
 * catch their own exceptions and hand back whatever they had built, often an empty list, a default
 * bean or null, while the methods declared to throw pass parse errors to the caller. Download
 * state flows from fillDownBeans or parseDownloadAppInfo, which set size, md5, url and byte ranges
 * on caller DownBeans, into saveDownBean and restoreDownBean, which persist and reload one JSON
 * record per download. OBB handling builds DownBeans through fillObbDownBean and compares them
 * with files on disk, caching hashes from background threads.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.ResourcesDownloadInfo;
import com.galtenor.kxqp.bean.TextFeature;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.gs.bean.ACLConfig;
import com.galtenor.kxqp.gs.bean.AppAreaBean;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoChildBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.GpReginBean;
import com.galtenor.kxqp.gs.bean.InitialGameBean;
import com.galtenor.kxqp.gs.bean.LastSaveProxyInfo;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.SearchBean;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.bean.UnableAndNativeInstallVpnResultBean;
import com.galtenor.kxqp.gs.bean.UpFileLoadBean;
import com.galtenor.kxqp.gs.download.hash.FileHashUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.download.info.ObbInfo;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.download.db.DownloadDbQuery;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.multi.database.DownloadDatabase;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.multi.down.model.PatchDownBean;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gaccount.AccountBean;
import com.galtenor.kxqp.gs.ui.gaccount.AccountBeansWrapper;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountCombineBean;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.ui.googlecard.bean.FailureBean;
import com.galtenor.kxqp.gs.ui.googlecard.bean.MyCardBean;
import com.galtenor.kxqp.gs.ui.googlecard.bean.SuccessBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.api.ApiManager2;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so calls share no state here; shared state lives in the
 * preferences, download database and repositories some methods touch.
 */
public class JsonUtil {
    /**
     * Returns def when intStr is null, empty or not a valid int, logging parse failures; for
     * example "42" gives 42, while "4x" and "3000000000" (outside the int range) give def.
     */
    public static int optInt(String intStr, int def) {
        int result = def;
        try {
            if (!TextUtils.isEmpty(intStr)) { 
                result = Integer.parseInt(intStr);
            }
        } catch (Exception e) {
            Log.e("JsonUtil", "optInt: ex = [ " + e + "]");
        }
        return result;
    }

    /**
     * Same rule as optInt but for longs; def is an int widened to long, so "3000000000" parses
     * while "" gives def.
     */
    public static long strToLong(String longStr, int def) {
        long result = def;
        try {
            if (!TextUtils.isEmpty(longStr)) {
                result = Long.parseLong(longStr);
            }
        } catch (Exception e) {
            Log.e("JsonUtil", "strToLong: ex = [ " + e + "]");
        }
        return result;
    }

    /**
     * Reads the "topAppslist" array under the same rules as parseNameList.
     */
    public static List<String> parseTopAppList(String content) {
        return parseNameList(content, "topAppslist");
    }

    /**
     * Each element must be an object with a "name" string, and empty names are skipped. Because
     * the return sits in a finally block, any exception inside the try, not only JSONException,
     * ends the loop and the names gathered so far come back, so a bad element part way through
     * yields a partial list.
     */
    public static List<String> parseNameList(String content, String jsonKey) {
        List<String> names = new ArrayList<String>();
        try {
            JSONObject json = new JSONObject(content);
            JSONArray array = json.getJSONArray(jsonKey);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject object = array.getJSONObject(i);
                String name = object.getString("name");
                if (!TextUtils.isEmpty(name)) {
                    names.add(name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return names;
        }
    }


    /**
     * Names are URL-decoded as UTF-8, so "a%20b" becomes "a b" and "+" becomes a space. Unlike
     * parseNameList, empty names are kept. Any failure, including a bad escape, stops at that
     * element and returns the names decoded before it.
     */
    public static List<String> parseRecommendNames(String s) {
        List<String> names = new ArrayList<String>();
        try {
            JSONObject json = new JSONObject(s);
            JSONArray array = json.getJSONArray("recommend");
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject object = (JSONObject) array.get(i);
                String name = URLDecoder.decode(object.getString("name"), "UTF-8");
                names.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    /**
     * Old-format city parse: only id and name are copied from the "regin" array, and both are
     * required. Empty content gives an empty list; as in parseNameList, the finally return hands
     * back the cities parsed before any failure.
     */
    public static List<CityBean> parseCityList(String content){
        List<CityBean> cityList = new ArrayList<>();
        try {
            if(!TextUtils.isEmpty(content)){
                JSONObject json = new JSONObject(content);
                JSONArray array = json.getJSONArray("regin");
                int count = array.length();

                for (int i = 0; i < count; i++) {
                    CityBean city = new CityBean();
                    JSONObject object = array.getJSONObject(i);
                    String itemRegionId = object.getString("id");
                    String itemRegionName = object.getString("name");
                    city.setId(itemRegionId);
                    city.setName(itemRegionName);
                    cityList.add(city);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return cityList;
        }
    }

    /**
     * With isNew false this is parseCityList. The new format reads the same "regin" array but
     * builds a composite id, copies the display fields with optInt defaults of 0, and marks each
     * bean with itemType 2.
     */
    public static List<CityBean> parseCityBeans(String content, boolean isNew ){
        if (!isNew) return parseCityList(content);

        LogUtil2.d("JsonUtil", "city json:" + content);
        List<CityBean> cityList = new ArrayList<>();
        try {
            if(!TextUtils.isEmpty(content)){
                JSONObject json = new JSONObject(content);
                JSONArray array = json.getJSONArray("regin");
                int count = array.length();

                for (int i = 0; i < count; i++) {
                    CityBean city = new CityBean();
                    JSONObject object = array.getJSONObject(i);
                    String itemRegionId = object.getString("id");
                    String itemRegionName = object.getString("name");
                    int sort = object.optInt("sort");
                    int type = object.optInt("type");
                    String tag = object.optString("name_mark", "");
                    // The type is appended so one region id listed with different types yields
                    // distinct ids: id "12" with type 3 becomes "12_3", and a missing type gives
                    // "12_0".
                    city.setId(itemRegionId + "_" + type);
                    // getString above already required the name, so a missing name or id ends
                    // parsing and the cities before it are returned.
                    city.setName(itemRegionName.trim());
                    city.setType(object.optInt("type"));
                    city.setHide(object.optInt("is_hide"));
                    city.setSort(sort);
                    city.setGroup(object.optInt("group"));
                    city.setShowTypePosition(object.optInt("showTypePosition"));
                    city.itemType = 2;
                    city.setName_mark(tag);
                    cityList.add(city);
                }
                LogUtil2.d("JsonUtil", "cityBeanList:" + cityList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil2.d("JsonUtil", "ex:" + e.getMessage());
        }
        return cityList;
    }

    /**
     * Search results sit in an array whose key is thirdDomin in lower case; an empty thirdDomin or
     * content returns an empty list, and a missing array goes through the JSONException path with
     * an empty list. Each element becomes a SearchBean, "searchActivity" entries are put at the
     * head as event items, and the shared "third_domin" array supplies per-item link lists.
     */
    public static List<SearchBean> parseGlobalSearch(String content, String thirdDomin, Context context){
        List<SearchBean> cityList = new ArrayList<>();
        if (TextUtils.isEmpty(thirdDomin) || TextUtils.isEmpty(content)) {
            return cityList;
        }
        try {
            JSONObject json = new JSONObject(content);
            JSONArray array = json.getJSONArray(thirdDomin.toLowerCase());
            List<ThirdLink> thirdUrlList = new ArrayList<>();
            // The "third_domin" array is optional; a Gson failure here is only logged and leaves
            // thirdUrlList empty, so items flagged with has_third_domin 1 then get an empty link
            // list.
            JSONArray thirdArray = json.optJSONArray("third_domin");
            LogUtil2.d("JsonUtil", "parserGlobalSearch/thirdLink thirdArry: " + thirdArray);
            if (thirdArray != null && thirdArray.length()>0){
                try{
                    thirdUrlList = new Gson().fromJson(thirdArray.toString(), new TypeToken<List<ThirdLink>>(){}.getType());
                }catch (Exception e){
                    LogUtil2.e("JsonUtil","parserGlobalSearch/thirdLink ex:" + e);
                }
            }
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject object = array.getJSONObject(i);
                String company = object.optString("company");
                String tag = object.optString("tag");
                String unit = object.optString("country");
                String httpIcon = object.optString("goodTag");
                String introduce = object.optString("detail");
                String youtubeVedioId = object.optString("icon");
                // The "pkg" value, held in featureImageUrl, goes both to the SearchBean
                // constructor and, when "pkgname" is empty, to the package name just below.
                String featureImageUrl = object.optString("pkg");
                String isFree = object.optString("price");
                String title = object.optString("name");
                // optDouble returns NaN when "star" is absent, so rating can be NaN rather than 0.
                double rating = object.optDouble("star");
                String pkgname = object.optString("pkgname");
                if (StringUtils.isEmpty(pkgname) && !StringUtils.isEmpty(featureImageUrl)){
                    pkgname = featureImageUrl;
                }
                String online = object.optString("online");
                long size = object.optLong("size");
                int apkfrom = object.optInt("apkfrom");
                int marketInstallLocal = object.optInt("market_install_local");
                int market_strategy = object.optInt("market_strategy");
                int isSubscribe = object.optInt("isSubscribe");
                int hasThirdDomin = object.optInt("has_third_domin");
                String appId = object.optString("id");
                // Subscription state defaults to "0"; it and "id" are turned into integers further
                // down, where a non-numeric value is only logged and the SearchBean keeps its own
                // default.
                String subscribeStatus = object.optString("hasappointment", "0");
                String appUpdateTime = object.optString("version_updatetime");
                String dataFinderId = object.optString("datafinder_game_id");
                int  isOpLy = object.optInt("isOpLy");
                String gpClassifyName = object.optString("gpClassifyName");
                int apk_update_version = object.optInt("apk_update_version");
                int buttonStatus = object.optInt("buttonStatus");
                String buttonText = object.optString("buttonText");
                String matchPkgName = object.optString("matchPkgName");
                SearchBean searchItem = new SearchBean(company,introduce, youtubeVedioId,featureImageUrl,isFree,rating,title);
                searchItem.setTag(tag);
                searchItem.setUnit(unit);
                searchItem.setPkgName(pkgname);
                searchItem.setOnline(online);
                searchItem.setSize(size);
                searchItem.setExtraInfo(object);
                searchItem.apkFrom = apkfrom;
                searchItem.market_install_local = marketInstallLocal;
                searchItem.market_strategy = market_strategy;
                searchItem.setHighQuality(httpIcon);
                searchItem.setSubscribe(isSubscribe);
                searchItem.setHasThird(hasThirdDomin);
                searchItem.appUpdateTime = appUpdateTime;
                searchItem.datafinder_game_id = dataFinderId;
                searchItem.setBusinessType(isOpLy);
                searchItem.setGameTag(gpClassifyName);
                searchItem.apk_update_version = apk_update_version;
                searchItem.buttonStatus = buttonStatus;
                searchItem.buttonText = buttonText;
                searchItem.setMatchPkgName(matchPkgName);
                try{
                    searchItem.appId = Integer.valueOf(appId);
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    searchItem.subscribeStates = Integer.valueOf(subscribeStatus);
                } catch (Exception e){
                    e.printStackTrace();
                }
                // Only items with has_third_domin equal to 1 get links. The shared array is parsed
                // again for each such item, so the url rewriting below changes objects held by
                // this item alone rather than ones other items also hold.
                if (hasThirdDomin == 1){
                    List<ThirdLink> thirdUrlListItem = new ArrayList<>() ;
                    if (thirdUrlList != null && thirdUrlList.size()>0){
                        thirdUrlListItem = new Gson().fromJson(thirdArray.toString(), new TypeToken<List<ThirdLink>>(){}.getType());
                        for (ThirdLink thirdItem:thirdUrlListItem){
                            // For links flagged isOurSelf the package name is appended to the url,
                            // so url "B" with pkgname "p" becomes "Bp", and sourceFromMarket
                            // becomes 1 when market_strategy is 1, else 0. Unflagged links, or
                            // ones with an empty url or package name, keep the url as parsed.
                            if (thirdItem.isOurSelf == 1 && !StringUtils.isEmpty(pkgname)
                                    && !StringUtils.isEmpty(thirdItem.url)){
                                thirdItem.url = thirdItem.url + pkgname;
                                thirdItem.pkgName = pkgname;
                                thirdItem.sourceFromMarket = (market_strategy == 1)?1:0;
                            }
                        }
                    }
                    LogUtil2.d("JsonUtil", "parserGlobalSearch thirdUrlListItem: " + thirdUrlListItem);
                    searchItem.thirdLink = thirdUrlListItem;
                }
                LogUtil2.d("JsonUtil", "parserGlobalSearch: " + searchItem);
                cityList.add(searchItem);
            }
            // Event entries are walked from last to first and each is inserted at index 0, so they
            // end up at the head in their original order: events [A, B] give [A, B, results...].
            // Each carries its picture url in the constructor slot that search items fill from
            // "icon", plus jumpUrl and isKolEvent.
            JSONArray kolEventArray = json.optJSONArray("searchActivity");
            //KOL活动标识
            if(kolEventArray != null && kolEventArray.length()>0){
                for (int h=kolEventArray.length()-1;h>=0;h--){
                    String img_url = kolEventArray.getJSONObject(h).optString("picture");
                    String jump_url = kolEventArray.getJSONObject(h).optString("jump_url");
                    SearchBean searchItem = new SearchBean("","", img_url,"","",0,"");
                    searchItem.jumpUrl = jump_url;
                    searchItem.isKolEvent = true;
                    cityList.add(0,searchItem);
                }
            }
        } catch (JSONException e) {
            // A JSONException anywhere, including in the event array, keeps the items added so
            // far; the finally return hands the list back for any other exception as well.
            Log.e("JsonUtil", "parserGlobalSearch: " + e);
        } finally {
            return cityList;
        }
    }

    /**
     * Every field is read with getString, so the first missing key stops parsing; fields set
     * before it remain, and the image list is set only after "pic" and all three picture entries
     * are read. A bean is always returned, never null.
     */
    public static ShareGameBean parseShareGameBean(String contentJson){
        LogUtil2.d("JsonUtil", "----contentJson:"+contentJson);
        ShareGameBean shareGameBean = new ShareGameBean();
        List<String> imageUrl = new ArrayList<>();
        try{
            JSONObject json = new JSONObject(contentJson);
            shareGameBean.setTitle(json.getString("title"));
            shareGameBean.setDescription(json.getString("description"));
            shareGameBean.setRatingValue(json.getString("ratingValue"));
            shareGameBean.setRatingCount(json.getString("ratingCount"));
            shareGameBean.setLink(json.getString("link"));
            shareGameBean.setTitlePic(json.getString("title_pic"));
            shareGameBean.setLib(json.getString("lib"));
            JSONObject pic = json.getJSONObject("pic");
            imageUrl.add(pic.getString("gamepic0"));
            imageUrl.add(pic.getString("gamepic1"));
            imageUrl.add(pic.getString("gamepic2"));
            shareGameBean.setImageUrl(imageUrl);
        }catch(JSONException e){
            e.printStackTrace();
        }

        return shareGameBean;
    }

    public static InitialGameBean parseInitialGameBean(String contentJson){
        LogUtil2.d("JsonUtil", "----contentJson:"+contentJson);
        InitialGameBean initialGameBean = new InitialGameBean();
        // Empty content and the literal text "null" both give an InitialGameBean with no fields
        // set.
        if(!TextUtils.isEmpty(contentJson)&&!TextUtils.equals(contentJson,"null")){
            try{
                JSONObject json = new JSONObject(contentJson);
                initialGameBean.setAppTitle(json.getString("appTitle"));
                initialGameBean.setLib(json.getString("lib"));
                initialGameBean.setLink(json.getString("link"));
                initialGameBean.setMd5(json.getString("md5"));
                initialGameBean.setPic(json.getString("pic"));
                String size = json.getString("size");
                Log.i("JsonUtil", "size："+size);
                // An empty size string becomes 0; otherwise the text is read as a decimal long,
                // e.g. "2048" gives 2048.
                initialGameBean.setSize(TextUtils.isEmpty(size)?0:Long.valueOf(size.toString()));
                // The optional complete and type fields are read only when their names appear
                // somewhere in the raw text, which need not be as keys.
                if(contentJson.contains("complete"))
                    initialGameBean.setComplete(json.getBoolean("complete"));
                if(contentJson.contains("type"))
                    initialGameBean.setType(json.getInt("type"));

            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return initialGameBean;
    }

    /**
     * Serializes the bean's download state into one JSON record and stores it in DownloadDatabase
     * under the bean's name and type; restoreDownBean reads the same keys back. startPos and
     * endPos must hold at least threadNum entries. A JSONException happens before the database
     * call, so it leaves the stored record as it was.
     */
    public static void saveDownBean(DownBean downBean, Context context) {
        String ps;
        JSONObject json = new JSONObject();

        try {
            json.put("downloadUrl", downBean.downloadUrl);
            json.put("name", downBean.name);
            json.put("size", downBean.size);
            json.put("threadNum", downBean.threadNum);
            json.put("index", downBean.index);
            json.put("filePath", downBean.filePath);
            json.put("md5", downBean.md5);
            json.put("type", downBean.type);
            json.put("downloadSource", downBean.downloadSource);
            json.put("appId", downBean.appId);
            json.put("yalp_type", downBean.yalp_type);
            json.put("isGzip", downBean.isGzip);
            json.put("isZip", downBean.isZip);
            json.put("childType", downBean.childType);
            json.put("extra", downBean.extra);
            json.put("downloadSubState", downBean.downloadSubState);
            // The upload info is stored as a nested JSON string made with the shared Gson from
            // ApiManager2, and only when present; restoreDownBean parses it back with the same
            // Gson.
            if (downBean.mBiAppUploadInfo != null) {
                String uploadInfo = ApiManager2.getGson().toJson(downBean.mBiAppUploadInfo);
                json.put("biUploadInfo", uploadInfo);
            }
            
            // split_name is written only when yalp_type is 5; restoreDownBean reads it with
            // optString, so records of other types come back with an empty string.
            if (downBean.yalp_type == 5){
                json.put("split_name",downBean.split_name);
            }

            // Hash bytes are stored as signed numbers, e.g. byte 0xF0 is written as -16;
            // restoreDownBean rebuilds them with Byte.valueOf, which accepts exactly this
            // -128..127 text.
            if (downBean.SHA != null && downBean.SHA.length > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < downBean.SHA.length; ++i) {
                    jsonArray.put(i, downBean.SHA[i]);
                }
                json.put("hashArray", jsonArray);
            }

            try {
                // versionCode is stored only when positive; on restore, a missing or non-positive
                // value leaves the bean's current versionCode in place.
                if (downBean.versionCode > 0) {
                    json.put("versionCode", downBean.versionCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONArray endPos = new JSONArray();
            JSONArray startPos = new JSONArray();
            // Ranges are written as two parallel arrays indexed by thread; two threads over 100
            // bytes could be stored as startPos [0, 50] and endPos [49, 99].
            for (int i = 0; i < downBean.threadNum; ++i) {
                endPos.put(i, downBean.endPos[i]);
                startPos.put(i, downBean.startPos[i]);
            }
            json.put("endPos", endPos);
            json.put("startPos", startPos);
            json.put("download_special_source", downBean.download_special_source);
            ps = json.toString();
            DownloadDatabase.getInstance(context.getApplicationContext()).update(downBean.name, downBean.type, ps);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLiteFullException e) {
            e.printStackTrace();
            // SQLiteFullException is a runtime exception from the database write; the message is
            // posted through ThreadPool.mainThread so the toast shows even when saving runs on a
            // worker thread.
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, SwipeResourceUtil.getString(context, "no_enough_storage_space"), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Fills the caller's bean from a record written by saveDownBean. Core fields use get methods,
     * so a record missing downloadUrl, name, size, index, filePath, md5 or type stops restoring at
     * that key and leaves later fields untouched; newer optional fields use opt defaults. The bean
     * is changed in place, so a failed restore can leave it partly overwritten.
     */
    public static void restoreDownBean(String json, DownBean downBean) {
        try {
            JSONObject jObject = new JSONObject(json);
            downBean.downloadUrl = jObject.getString("downloadUrl");
            downBean.name = jObject.getString("name");
            downBean.size = jObject.getLong("size");
            downBean.index = jObject.getInt("index");
            downBean.filePath = jObject.getString("filePath");
            downBean.md5 = jObject.getString("md5");
            downBean.type = jObject.getInt("type");
            downBean.downloadSource = jObject.optString("downloadSource");
            downBean.appId = jObject.optInt("appId");
            downBean.yalp_type = jObject.optInt("yalp_type");
            downBean.isGzip = jObject.optBoolean("isGzip");
            downBean.split_name = jObject.optString("split_name");
            downBean.isZip = jObject.optBoolean("isZip");
            downBean.childType = jObject.optInt("childType");
            downBean.extra = jObject.optString("extra");
            downBean.downloadSubState = jObject.optInt("downloadSubState");

            if (jObject.has("biUploadInfo") && !TextUtils.isEmpty(jObject.optString("biUploadInfo"))) {
                try {
                    String jsonStr = jObject.optString("biUploadInfo");
                    BiAppUploadInfo uploadInfo = ApiManager2.getGson().fromJson(jsonStr, BiAppUploadInfo.class);
                    downBean.mBiAppUploadInfo = uploadInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            byte[] temp;
            JSONArray hashArray = jObject.optJSONArray("hashArray");
            if (hashArray != null && hashArray.length() > 0) {
                temp = new byte[hashArray.length()];
                for (int i = 0; i < hashArray.length(); ++i) {
                    temp[i] = Byte.valueOf(hashArray.optString(i));
                }
                downBean.SHA = temp;
                LogUtil2.d("JsonUtil", "hash :" + Arrays.toString(temp));
            }

            try {
                long versionCode = jObject.optLong("versionCode");
                if (versionCode > 0) {
                    downBean.versionCode = versionCode;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Range arrays are rebuilt with threadNum slots; a slot missing from the stored arrays
            // reads as 0 through optLong, so threadNum 2 with a one-entry startPos [x] yields [x,
            // 0].
            int num = jObject.getInt("threadNum");
            long[] endPos = new long[num];
            long[] startPos = new long[num];
            JSONArray startArr = jObject.getJSONArray("startPos");
            JSONArray endArr = jObject.getJSONArray("endPos");
            for (int i = 0; i < num; ++i) {
                endPos[i] = endArr.optLong(i);
                startPos[i] = startArr.optLong(i);
            }
            downBean.threadNum = num;
            downBean.startPos = startPos;
            downBean.endPos = endPos;
            downBean.download_special_source = jObject.optInt("download_special_source");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored record matches only when its md5 is non-empty and equal to the bean's md5 and its
     * threadNum is positive. On a match the stored ranges are copied into the bean as a side
     * effect; without a match, or on any error, the bean keeps its values and false is returned.
     */
    public static boolean isSameDownloadTask(String json, DownBean downBean) {
        boolean result = false;
        try {
            JSONObject jObject = new JSONObject(json);
            String md5 = jObject.getString("md5");
            if (!TextUtils.isEmpty(md5) && TextUtils.equals(downBean.md5, md5)) {
                int num = jObject.getInt("threadNum");
                long[] endPos = new long[num];
                long[] startPos = new long[num];
                JSONArray startArr = jObject.getJSONArray("startPos");
                JSONArray endArr = jObject.getJSONArray("endPos");
                for (int i = 0; i < num; ++i) {
                    endPos[i] = endArr.optLong(i);
                    startPos[i] = startArr.optLong(i);
                }
                if (num > 0) {
                    downBean.threadNum = num;
                    downBean.startPos = startPos;
                    downBean.endPos = endPos;
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches each "pkgs" entry to the first DownBean with the same packageName and sets its size,
     * md5, url, versionCode and ranges. response must hold a "pkgs" array and the DownBeans
     * compared need a non-null packageName. Entries whose length or ishas text is not a number are
     * skipped, and entries with no matching bean change nothing.
     */
    public static void fillDownBeans(String response, List<DownBean> downBeans) throws Exception {
        JSONArray jsonArray = new JSONObject(response).optJSONArray("pkgs");
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jObject = jsonArray.optJSONObject(i);
            String pkg = jObject.optString("pkg");
            String md5 = jObject.optString("md5");
            String url = jObject.optString("url");
            String vercode = jObject.optString("ver");
            long size = 0;
            try {
                size = Long.parseLong(jObject.optString("length"));
            } catch (Exception e) {
                continue;
            }
            int ishas = 1;
            try {
                ishas = Integer.parseInt(jObject.optString("ishas"));
            } catch (Exception e) {
                continue;
            }
            for (DownBean downBean : downBeans) {
                if (downBean.packageName.equals(pkg)) {
                    downBean.size = size;
                    downBean.md5 = md5;
                    downBean.downloadUrl = url;
                    try {
                        // A non-numeric "ver" sets versionCode to 0 instead of skipping the entry.
                        downBean.versionCode = Integer.valueOf(vercode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        downBean.versionCode = 0;
                    }
                    // ishas 1 lets GSUtil.splitDownloadRange divide the file among threads; any
                    // other value means one thread over the whole file, so size 1000 gives
                    // startPos [0] and endPos [999], and size 0 gives endPos [-1].
                    if (ishas == 1) {
                        GSUtil.splitDownloadRange(downBean);
                    } else {
                        downBean.threadNum = 1;
                        downBean.startPos = new long[]{0};
                        downBean.endPos = new long[]{downBean.size - 1};
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Does what fillDownBeans does, and also gathers the base and split files of multi-APK entries
     * into an AppDownLoadInfoBean. The returned bean describes the last multi-APK entry reached in
     * "pkgs", or null when there is none. After the loop, game types taken from "gamedata" objects
     * are filtered by GSUtil.filterGameTypes and passed to updateShortcutTypes, which applies them
     * on an IO thread after this method returns.
     */
    public static AppDownLoadInfoBean parseDownloadAppInfo(String response, List<DownBean> downBeans, Context context) throws Exception {
        JSONArray jsonArray = new JSONObject(response).optJSONArray("pkgs");
        HashMap<String, GameType> gameTypeMap = new HashMap<>();
        AppDownLoadInfoBean appDownLoadInfoBean = null;
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jObject = jsonArray.optJSONObject(i);
            int isMulitApk = jObject.optInt("IsMulitApk");
            String pkg = jObject.optString("pkg");
            String md5 = null;
            String url = null;
            long size = 0;
            String vercode = jObject.optString("ver");
            String ishasStr = jObject.optString("ishas");
            int ishas;
            // For a multi-APK entry, size, url and md5 come from the "BASE" object, so the
            // matching DownBean below downloads the base file. "mulit_apk", "BASE" and "multi" are
            // all required; a missing one throws out of the method.
            if (isMulitApk == 1) {// class BASE  mulit_apk
                JSONObject mulit_apk = jObject.optJSONObject("mulit_apk");
                appDownLoadInfoBean = new AppDownLoadInfoBean();

                // base name pkg versionCode url size
                JSONObject base = mulit_apk.optJSONObject("BASE");
                String base_name = base.optString("name");
                size = base.optLong("length");
                url = base.optString("url");
                md5 = base.optString("md5");

                try {
                    ishas = Integer.parseInt(ishasStr);
                } catch (Exception e) {
                    continue;
                }

                // appName and filePath are taken from the first DownBean with this package so the
                // base child points at the same file; both stay null when no bean matches.
                String appName = null;
                String filePath = null;
                for (int k = 0; k < downBeans.size(); k++) {
                    DownBean downItem = downBeans.get(k);
                    if (downItem.packageName.equals(pkg)) {
                        appName = downItem.appName;
                        filePath = downItem.filePath;
                        break;
                    }
                }

                //data
                appDownLoadInfoBean.appName = appName;
                appDownLoadInfoBean.isHas = ishas;
                appDownLoadInfoBean.versionCode = vercode;
                appDownLoadInfoBean.pkg = pkg;
                appDownLoadInfoBean.versionName = jObject.optString("vn");

                // BASE
                AppDownLoadInfoChildBean base_bean = new AppDownLoadInfoChildBean();
                base_bean.type = "BASE";
                base_bean.name = base_name;
                base_bean.pkg = pkg;
                base_bean.md5 = md5;
                base_bean.versionCode = vercode;
                base_bean.url = url;
                base_bean.isHas = ishas;
                base_bean.size = size;
                base_bean.filePath = filePath;
                DiffHelper.parseDiffColumn(base_bean, base);
                appDownLoadInfoBean.mBase = base_bean;

                // multi
                JSONArray multi = mulit_apk.optJSONArray("multi");
                long multiLength = 0;
                for (int j = 0; j < multi.length(); j++) {
                    JSONObject multi_item = multi.optJSONObject(j);
                    AppDownLoadInfoChildBean dto = new AppDownLoadInfoChildBean();
                    dto.name = multi_item.optString("name");
                    dto.size = multi_item.optLong("length");
                    dto.type = multi_item.optString("type");
                    dto.md5 = multi_item.optString("md5");
                    dto.url = multi_item.optString("url");
                    dto.pkg = pkg;
                    dto.isHas = ishas;
                    dto.versionCode = vercode;
                    DiffHelper.parseDiffColumn(dto, multi_item);
                    // The total length covers the base and every split: a base of 5000 bytes with
                    // splits of 1000 and 500 gives 6500.
                    multiLength += dto.size;
                    appDownLoadInfoBean.mSplits.add(dto);
                }

                // cache type
                putGameType(gameTypeMap, jObject, pkg);
                // total length
                appDownLoadInfoBean.length = size + multiLength;

                LogUtil2.d("JsonUtil", "parserDownloadAppInfo  appDownLoadInfoBean:" + appDownLoadInfoBean);
            } else {
                // Single-APK entries read md5, url and length at the top level; an unparsable
                // length or ishas skips the entry before any DownBean is touched.
                md5 = jObject.optString("md5");
                url = jObject.optString("url");
                try {
                    size = Long.parseLong(jObject.optString("length"));
                } catch (Exception e) {
                    continue;
                }
                try {
                    ishas = Integer.parseInt(ishasStr);
                } catch (Exception e) {
                    continue;
                }
            }

            // Only the first DownBean with this package is updated; later beans with the same
            // package keep their old values.
            int pos = -1;
            for (int j = 0, size1 = downBeans.size(); j < size1; j++) {
                if (downBeans.get(j).packageName.equals(pkg)) {
                    pos = j;
                    break;
                }
            }
            if (pos >= 0) {
                DownBean downBean = downBeans.get(pos);
                DownBean differentBean = null;
                // A diff bean is tried only when this entry is multi-APK and diff download is
                // enabled. A non-null result replaces the caller's DownBean at that index and
                // keeps its own size, md5 and url instead of the values below.
                if (isMulitApk == 1 && appDownLoadInfoBean != null && AbTestConfig.isDiffDownloadEnabled()) {
                    differentBean = DiffHelper.tryCreateDiffDownBean(context, downBean, appDownLoadInfoBean.mBase);
                }
                if (differentBean != null) {
                    downBeans.remove(pos);
                    downBeans.add(pos, differentBean);
                    downBean = differentBean;
                } else {

                    downBean.size = size;
                    downBean.md5 = md5;
                    downBean.downloadUrl = url;
                    downBean.versionCode = NumberUtil.parseLong(vercode);
                }

                // Ranges are computed after a possible swap, so a diff bean gets ranges from its
                // own size.
                if (ishas == 1) {
                    GSUtil.splitDownloadRange(downBean);
                } else {
                    downBean.threadNum = 1;
                    downBean.startPos = new long[]{0};
                    downBean.endPos = new long[]{downBean.size - 1};
                }
                // For multi-APK entries this repeats the call made above with the same entry, so
                // it only replaces the map value for this package.
                putGameType(gameTypeMap, jObject, pkg);
            }
        }

        // list is filled by GSUtil.filterGameTypes; updateShortcutTypes reads only its values, as
        // package names.
        Map<String, String> list = new HashMap<>();
        GSUtil.filterGameTypes(gameTypeMap, context, list, false);

        updateShortcutTypes(gameTypeMap, list, context);
        return appDownLoadInfoBean;
    }

    /**
     * Records a GameType for pkg only when the entry has a "gamedata" object: "attr" becomes ext
     * and "gametype" main, each 0 when absent. A later call for the same pkg replaces the earlier
     * value.
     */
    public static void putGameType(Map<String, GameType> gameTypeMap, JSONObject jObject, String pkg) {
        JSONObject gamedata = jObject.optJSONObject("gamedata");
        if (gamedata != null) {
            GameType gameType = new GameType(pkg);
            gameType.setExt(gamedata.optInt("attr"));
            gameType.setMain(gamedata.optInt("gametype"));
            gameTypeMap.put(pkg, gameType);
        }
    }

    /**
     * Runs on ThreadPool.io and returns at once, so neither map may change afterwards. It first
     * copies main, ext and ext2 onto GameTypeHelper's objects and registers them, then derives a
     * shortcut type number for each package among list's values and writes it to that package's
     * app record, each in its own database transaction.
     */
    public static void updateShortcutTypes(Map<String, GameType> gameTypes, Map<String, String> list, Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Set<GameType> gameTypeSet = new HashSet<>();
                for (Map.Entry<String, GameType> entry : gameTypes.entrySet()) {
                    // Values are copied onto the object from GameTypeHelper.getOrCreateGameType
                    // rather than registering the parsed objects themselves.
                    GameType gameType = GameTypeHelper.getOrCreateGameType(entry.getKey());
                    gameType.setMain(entry.getValue().getMain());
                    gameType.setExt(entry.getValue().getExt());
                    gameType.setExt2(entry.getValue().getExt2());
                    gameTypeSet.add(gameType);
                }
                GameTypeHelper.getInstance().addGameTypes(context, gameTypeSet)
                        .handleMainTypeAsync(context).handleExtType(context);

                Iterator<Map.Entry<String, String>> it = list.entrySet().iterator();
                Map<String, Integer> pkgTypeMap = new HashMap<>();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    String pkg = entry.getValue();
                    LogUtil2.d("JsonUtil", "checkGameTypeNative add list pkg:" + pkg);
                    if (pkg != null) {
                        // The shortcut type starts at 0 and gains 1 when main is 7, 2 when ext has
                        // 0x80, 4 for 0x2000 and 8 for 0x40000; main 7 with ext 0x2080 gives 1 | 2
                        // | 4 = 7. Packages without a parsed GameType still get 0, which replaces
                        // any earlier shortcut type.
                        int type = 0;
                        if (gameTypes.containsKey(pkg)) {
                            GameType gameType = gameTypes.get(pkg);
                            if (gameType != null && gameType.getMain() != null && gameType.getMain() == 7) {
                                type = 1;
                                LogUtil2.d("JsonUtil", "0 putGameType pkg:" + pkg + " type:" + type);
                            }
                            if (gameType != null && gameType.getExt() != null) {
                                if ((gameType.getExt() & 0x80) == 0x80) {
                                    type = type | 2;
                                    LogUtil2.d("JsonUtil", "1 putGameType pkg:" + pkg + " type:" + type);
                                }
                                if ((gameType.getExt() & 0x2000) == 0x2000) {
                                    type = type | 4;
                                    LogUtil2.d("JsonUtil", "2 putGameType pkg:" + pkg + " type:" + type);
                                }
                                if ((gameType.getExt() & 0x40000) == 0x40000) {
                                    type = type | 8;
                                    LogUtil2.d("JsonUtil", "3 putGameType pkg:" + pkg + " type:" + type);
                                }
                            }
                        }
                        pkgTypeMap.put(pkg, type);
                        LogUtil2.d("JsonUtil", "2 putGameType pkg:" + pkg + " type:" + type);
                    }
                }

                // Apps not found in the repository are skipped, and each package is written in a
                // separate transaction.
                Iterator<Map.Entry<String, Integer>> pkgsIt = pkgTypeMap.entrySet().iterator();
                while (pkgsIt.hasNext()) {
                    Map.Entry<String, Integer> typeEntry = pkgsIt.next();
                    String pkg = typeEntry.getKey();
                    int shortCutType = typeEntry.getValue();
                    AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                        @Override
                        public void run() {
                            GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
                            if (appInfo != null) {
                                appInfo.shortcut_type = shortCutType;
                                AppRepository.getInstance(context).updateApp(appInfo);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the raw "pkgs" entries that offer an update for an app in appInfos. An entry
     * qualifies when its "ver" is above the app's versionCode and that code is positive, or when
     * AppUpdateChecker treats forceUpdate as forcing, and in both cases only with a non-empty url.
     * Example: installed 10 with ver 12 qualifies; installed 0 needs forceUpdate. Entries with a
     * non-numeric length or ishas are skipped, and a missing "pkgs" gives an empty array.
     */
    public static JSONArray filterUpdatedPkgs(String response, List<GaltenorAppInfo> appInfos) throws Exception {
        JSONArray array = new JSONArray();
        JSONArray jsonArray = new JSONObject(response).optJSONArray("pkgs");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                String pkg = jObject.optString("pkg");
                String md5 = jObject.optString("md5");
                String url = jObject.optString("url");
                String vercode = jObject.optString("ver");
                long size = 0;
                int newVerId = 0;
                try {
                    size = Long.parseLong(jObject.optString("length"));
                    newVerId = Integer.parseInt(jObject.optString("ishas"));
                } catch (Exception e) {
                    continue;
                }
                int forceUpdate = jObject.optInt("forceUpdate", 0);

                for (GaltenorAppInfo appInfo : appInfos) {
                    boolean update = false;
                    if (TextUtils.equals(appInfo.getAppPackageName(), pkg)) {
                        try {
                            int md5OldVersionCode = appInfo.getVersionCode();
                            // A non-numeric "ver" throws here and is caught, dropping the entry;
                            // only the first app with the same package is checked.
                            int md5NewVersionCode = Integer.valueOf(vercode);
                            if ((md5NewVersionCode > md5OldVersionCode && md5OldVersionCode > 0)) {
                                update = true;
                            }
                            if ((update || AppUpdateChecker.isForceUpdateType(forceUpdate))
                                    && !TextUtils.isEmpty(url)) {
                                array.put(jObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
        return array;
    }

    /**
     * 找到游戏存在更新的obb附件
     */
    public static JSONArray filterObbUpdates(String response, Context context) throws Exception {
        // Returns the "pkgs" entries whose OBB files need downloading again, each added at most
        // once. With AppConfig.isFlagJ and a non-zero appId, the stored YAppInfo OBB data is
        // compared with files on disk; otherwise DownBeans are built from the entry's "main" and
        // "patch" objects and compared, and matching entries get a "size_desc" total from
        // addObbSize. Each entry has its own try, so a failing one is skipped and the rest
        // continue.
        JSONArray array = new JSONArray();
        JSONArray jsonArray = new JSONObject(response).optJSONArray("pkgs");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    Log.d("JsonUtil", "parserUpdateObbInfo: " + jObject);
                    JSONObject main = jObject.optJSONObject("main");
                    JSONObject path = jObject.optJSONObject("patch");
                    int versionCode = jObject.optInt("ver");
                    String pkg = jObject.optString("pkg");
                    int appId = jObject.optInt("appId");
                    if (AppConfig.isFlagJ(context) && appId != 0) {
                        //yalp 下载obb
                        LogUtil2.d("JsonUtil", "downloadObb yalp main: " + main + " patch: " + path + " versionCode: " + versionCode);
                        YAppInfo yAppInfo = DownloadDbQuery.getInstance().query(context, "appId", String.valueOf(appId));
                        // A package with no stored YAppInfo is not reported in this branch.
                        if (yAppInfo != null) {
                            //---------main obb
                            if (main != null && yAppInfo.hasMainObbUrl()) {
                                ObbInfo mainObbInfo = yAppInfo.mainObbInfo;
                                File file = new File(mainObbInfo.filePath);
                                // main is checked first and continue skips the patch check, so an
                                // entry whose two files both changed is added once.
                                if (isYalpObbChanged(context, mainObbInfo, file)) {
                                    array.put(jObject);
                                    LogUtil2.d("JsonUtil", "parserUpdateObbInfo exit mainobb content: " + jObject);
                                    continue;
                                }
                            } else {
                                LogUtil2.d("JsonUtil", "parserUpdateObbInfo mainobb is null" + " content: " + jObject.toString());
                            }
                            //patch obb-----------------
                            if (path != null && yAppInfo.hasPatchObbUrl()) {
                                ObbInfo patchObbInfo = yAppInfo.patchObbInfo;
                                File file = new File(patchObbInfo.filePath);
                                if (isYalpObbChanged(context, patchObbInfo, file)) {
                                    array.put(jObject);
                                    LogUtil2.d("JsonUtil", "parserUpdateObbInfo exit patchobb content: " + jObject);
                                }
                            } else {
                                LogUtil2.d("JsonUtil", "parserUpdateObbInfo patchobb is null" + " content: " + jObject.toString());
                            }

                        } else {
                            LogUtil2.d("JsonUtil", "parserUpdateObbInfo yapp is null" + " content: " + jObject.toString());
                        }
                    } else {
                        LogUtil2.d("JsonUtil", "downloadObb main: " + main + " patch: " + path + " versionCode: " + versionCode);
                        if (main != null) {
                            //找obbver 版本号，若没有则取versionCode
                            int obbver = main.optInt("obbver");
                            // A positive "obbver" in main replaces the entry version for the file
                            // name and versionCode; otherwise "ver" is used. Example: ver 100 with
                            // obbver 105 names the file "main.105.<pkg>.obb".
                            if (obbver > 0) {
                                versionCode = obbver;
                            }
                            // Building the bean also creates the package's OBB directory when
                            // missing and computes download ranges; isDownBeanObbChanged reads its
                            // packageName, filePath, size and md5.
                            DownBean downBean = buildObbDownBean(main, context, pkg, "main.", versionCode);
                            File file = new File(downBean.filePath);
                            if (isDownBeanObbChanged(context, downBean, file)) {
                                addObbSize(context, array, jObject);
                                continue;
                            }
                        }
                        if (path != null) {
                            int obbver = path.optInt("obbver");
                            // The patch uses its own positive obbver, else the current
                            // versionCode, and unlike the main branch it does not overwrite
                            // versionCode.
                            int versionObb = obbver > 0 ? obbver : versionCode;
                            DownBean downBean = buildObbDownBean(path, context, pkg, "patch.", versionObb);
                            File file = new File(downBean.filePath);
                            if (isDownBeanObbChanged(context, downBean, file)) {
                                addObbSize(context, array, jObject);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * Returns true when the file is absent and the assistant has no checked copy, when the size
     * differs from obbInfo.size, or when a cached hash exists and differs from obbInfo.hash. With
     * no stored hash it returns false. With no cached hash it also returns false at once and
     * hashes the file on a computation thread, caching the result only when it matches
     * obbInfo.hash.
     */
    private static boolean isYalpObbChanged(final Context context, final ObbInfo obbInfo, final File file) {
        AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context, obbInfo.packageName, 0);
        if (obbInfo.hash == null) {
            return false;
        }
        GamePluginUtils.FileCacheEntry fileFromAssistant = null;
        if (!file.exists()) {
            fileFromAssistant = PlatSdkHelper.getFileFromAssistant(context, file.getAbsolutePath());
            if (fileFromAssistant == null || !fileFromAssistant.checked) {
                Log.e("JsonUtil", "isYalpObbInfoAndObbFileDifferent not exists path: " + file.getAbsolutePath());
                return true;
            }
        }
        long fileSize = file.length();
        // When the file exists only through the assistant, its reported length replaces
        // File.length, which is 0 for a missing file.
        if (fileFromAssistant != null) {
            fileSize = fileFromAssistant.fileLength;
        }
        //比较size
        if (fileSize != obbInfo.size) {
            Log.e("JsonUtil", "getFileFromAssistant mismatch fileSize: " + fileSize + ", obbInfo.size = " + obbInfo.size);
            return true;
        }
        //比较hash
        String obbFileHash = appExtraBean.getCachedObbFileSHA(obbInfo.filePath);
        if (TextUtils.isEmpty(obbFileHash)) {
            //使用线程池计算，计算完毕后存到缓存中
            ThreadPool.computation(new Runnable() {
                @Override
                public void run() {
                    byte[] fileHash = FileHashUtil.calculateHash(file);
                    if (fileHash != null) {
                        // Hashes are compared as Arrays.toString text, e.g. bytes {1, -2} become
                        // "[1, -2]", the same form the cached value is compared in below.
                        String newMd5 = Arrays.toString(fileHash);
                        if (!TextUtils.isEmpty(newMd5) && TextUtils.equals(newMd5, Arrays.toString(obbInfo.hash))) {
                            GamePluginUtils.saveObbInfo(context, file, obbInfo.packageName, 0, null, newMd5);
                        }
                    }
                }
            });
            return false;
        } else {
            return !TextUtils.equals(obbFileHash, Arrays.toString(obbInfo.hash));
        }
    }

    /**
     * Same decision as isYalpObbChanged, but against a DownBean built from server data: a missing
     * file without a checked assistant copy, or a size other than downBean.size, counts as
     * changed, and a cached md5 is compared with downBean.md5. Without a cached md5 it returns
     * false and computes the file md5 on a computation thread, saving it only when it equals
     * downBean.md5.
     */
    private static boolean isDownBeanObbChanged(final Context context, final DownBean downBean, final File file) {
        String packageName = downBean.packageName;
        AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context, packageName, 0);
        GamePluginUtils.FileCacheEntry fileFromAssistant = null;
        if (!file.exists()) {
            fileFromAssistant = PlatSdkHelper.getFileFromAssistant(context, file.getAbsolutePath());
            if (fileFromAssistant == null || !fileFromAssistant.checked) {
                Log.e("JsonUtil", "isDownBeanAndObbFileDifferent not exists path: " + file.getAbsolutePath());
                return true;
            }
        }
        long fileSize = file.length();
        if (fileFromAssistant != null) {
            fileSize = fileFromAssistant.fileLength;
        }
        //比较size
        if (fileSize != downBean.size) {
            Log.e("JsonUtil", "isDownBeanAndObbFileDifferent mismatch fileSize: " + fileSize + ", downBean.size = " + downBean.size);
            return true;
        }

        //比较Md5
        String obbFileMd5 = appExtraBean.getCachedObbFileMd5(downBean.filePath);
        if (TextUtils.isEmpty(obbFileMd5)) {
            //使用线程池计算，计算完毕后存到缓存中
            ThreadPool.computation(new Runnable() {
                @Override
                public void run() {
                    String newMd5 = FileUtil.getFileMd5(downBean.filePath);
                    if (!TextUtils.isEmpty(newMd5) && TextUtils.equals(newMd5, downBean.md5)) {
                        GamePluginUtils.saveObbInfo(context, file, packageName, 0, newMd5, null);
                    }
                }
            });
            return false;
        } else {
            return !TextUtils.equals(obbFileMd5, downBean.md5);
        }
    }

    /**
     * 过滤obb相同数据
     */
    public static Map<String, JSONObject> parseNoCompareObbs(String response, Context context) {
        // First picks installed apps eligible for an OBB check, then returns the "pkgs" entries
        // for those apps whose stored YAppInfo has a main or patch OBB url, keyed by package. Apps
        // whose versionCode read from their path is 0 are skipped outright.
        ArrayList<GaltenorAppInfo> appInfos = InitialData.getInstance(context).getAppInfos();
        GSUtil.removeMarketLocalApps(appInfos);
        Map<String, GaltenorAppInfo> filterApps = new HashMap<>();
        for (GaltenorAppInfo appInfo : appInfos) {
            int md5OldVersionCode = GSUtil.getVersionCode(context, appInfo.getPath());
            if (md5OldVersionCode == 0) {
                continue;
            }
            boolean isNativeVpnPkg = NativeVpnHelper.isNativeVpnPackage(appInfo.getAppPackageName());
            // Java binds && tighter than ||, so this reads (no plugin index and game type "1") or
            // game type "5"; type "5" apps pass whatever their plugin index.
            if (PluginUtil.getPluginIndex(appInfo.getAppPackageName()) == -1
                    && TextUtils.equals(appInfo.getGameType(), "1")
                    || TextUtils.equals(appInfo.getGameType(), "5")) {
                Log.d("JsonUtil", "parserUpdateObbInfoNoCompare: " + appInfo);
                //1：排除vpn
                if (isNativeVpnPkg) {
                    continue;
                }
                //2：在下载队列的排除
                if (appInfo.getDownloadStatus() == 2) {
                    ProxyDelayService.logLong("JsonUtil", "parserUpdateObbInfoNoCompare: onging remove pkg:" + appInfo.getAppPackageName());
                    continue;
                }
                // Apps with appId 0 never reach filterApps; the others need a stored YAppInfo
                // whose versionCode equals the app's, and a mismatch leaves them out.
                if (appInfo.appId != 0) {
                    YAppInfo yAppInfo = DownloadDbQuery.getInstance().query(context, "appId", String.valueOf(appInfo.appId));
                    if (yAppInfo != null && yAppInfo.versionCode == appInfo.getVersionCode()) {
                        ProxyDelayService.logLong("JsonUtil", "parserUpdateObbInfoNoCompare: add app:" + yAppInfo);
                        filterApps.put(appInfo.getAppPackageName(), appInfo);
                    } else {
                        ProxyDelayService.logLong("JsonUtil", "parserUpdateObbInfoNoCompare: vercode to low || old versioncode!=remove app:" + (yAppInfo == null ? "null" : yAppInfo));
                    }

                }
            }
        }

        //找到应用存在更新的数据
        Map<String, JSONObject> array1 = new HashMap<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONObject(response).optJSONArray("pkgs");
            if (jsonArray != null) {
                ProxyDelayService.logLong("JsonUtil", "parserUpdateObbInfoNoCompare: pkgs:" + jsonArray.toString());
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    LogUtil2.d("JsonUtil", "parserUpdateObbInfoNoCompare: " + jObject);
                    int appId = jObject.optInt("appId");
                    String pkg = jObject.optString("pkg");
                    // Entries need a non-zero appId and a package kept above, and the YAppInfo
                    // lookup uses the entry's own appId; a later entry for the same package
                    // replaces an earlier one.
                    if (appId != 0 && filterApps.containsKey(pkg)) {
                        YAppInfo yAppInfo = DownloadDbQuery.getInstance().query(context, "appId", String.valueOf(appId));
                        if (yAppInfo != null && (yAppInfo.hasPatchObbUrl() || yAppInfo.hasMainObbUrl())) {
                            LogUtil2.d("JsonUtil", "parserUpdateObbInfoNoCompare: add content:" + jObject);
                            array1.put(pkg, jObject);
                        } else {
                            LogUtil2.d("JsonUtil", "parserUpdateObbInfoNoCompare: yapp is null or patch && main is null content:" + jObject);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Invalid JSON keeps whatever was mapped before the failure.
            e.printStackTrace();
            LogUtil2.d("JsonUtil", "parserUpdateObbInfoNoCompare: json fail" + e);
        }
        return array1;
    }

    /**
     * 所有带有obb信息的数据
     */
    public static Map<String, JSONObject> parseObbInfoMap(String response, Context context) {
        // Keys every "pkgs" entry by its "pkg"; an entry without one lands under "" because
        // optString defaults to the empty string, and later duplicates win. Invalid JSON gives the
        // entries mapped so far.
        Map<String, JSONObject> array1 = new HashMap<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONObject(response).optJSONArray("pkgs");
            if (jsonArray != null) {
                ProxyDelayService.logLong("JsonUtil", "parserUpdateObbInfotoMap: pkgs:" + jsonArray.toString());
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    LogUtil2.d("JsonUtil", "parserUpdateObbInfotoMap: " + jObject);
                    String pkg = jObject.optString("pkg");
                    array1.put(pkg, jObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil2.d("JsonUtil", "parserUpdateObbInfotoMap: json fail" + e);
        }
        return array1;
    }

    /**
     * Sums the lengths of the entry's main and patch files, writes the sum into the entry itself
     * as "size_desc" and appends it, so the caller's JSON object is changed: main 300 and patch
     * 200 give size_desc 500. Building the beans also creates the OBB directory when missing.
     */
    private static void addObbSize(Context context, JSONArray array, JSONObject jObject) {
        String pkg = jObject.optString("pkg");
        JSONObject main = jObject.optJSONObject("main");
        JSONObject path = jObject.optJSONObject("patch");
        int versionCode = jObject.optInt("ver");
        long obbSize = 0;
        if (main != null) {
            DownBean downBean = buildObbDownBean(main, context, pkg, "main.", versionCode);
            obbSize += downBean.size;
        }
        if (path != null) {
            DownBean downBean2 = buildObbDownBean(path, context, pkg, "patch.", versionCode);
            obbSize += downBean2.size;
        }
        try {
            jObject.put("size_desc", obbSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(jObject);
    }

    /**
     * Appends a main and a patch DownBean for the response's "obb" object, each only when present,
     * and returns true when at least one has a non-empty url; beans without a url are still added.
     * A response without "obb" throws inside the try and returns false with nothing added.
     */
    public static boolean parseObbDownBeans(Context context, String response, List<DownBean> downBeans) {
        boolean hasUrl = false;
        try {
            JSONObject obb = new JSONObject(response).optJSONObject("obb");
            JSONObject main = obb.optJSONObject("main");
            JSONObject path = obb.optJSONObject("patch");
            int versionCode = obb.optInt("ver");
            String pkg = obb.optString("pkg");

            if (main != null) {
                int obbver = main.optInt("obbver");
                // A positive main obbver replaces versionCode for the rest of the method, so the
                // patch falls back to it: ver 100, main obbver 105 and no patch obbver give both
                // files version 105.
                if (obbver > 0) {
                    versionCode = obbver;
                }
                LogUtil2.d("JsonUtil", "downloadObb main: " + main + " patch: " + path + " obbver: " + versionCode);
                DownBean downBean = buildObbDownBean(main, context, pkg, "main.", versionCode);
                if (!TextUtils.isEmpty(downBean.downloadUrl)) {
                    hasUrl = true;
                }
                downBeans.add(downBean);
            }
            if (path != null) {
                int obbver = path.optInt("obbver");
                int versionObb = obbver > 0 ? obbver : versionCode;

                DownBean downBean2 = buildObbDownBean(path, context, pkg, "patch.", versionObb);
                if (!TextUtils.isEmpty(downBean2.downloadUrl)) {
                    hasUrl = true;
                }
                downBeans.add(downBean2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasUrl;
    }

    /**
     * Builds the diff download for an OBB from the "diff" object, which supplies its own url,
     * length and md5; the name and path are the target OBB's with ".diff" appended, e.g.
     * "main.105.p" and "<obb dir>main.105.p.obb.diff". oldMd5 comes from the same object. The bean
     * is returned only when fillObbDownBean filled the PatchDownBean passed in rather than making
     * a new one.
     */
    public static PatchDownBean buildPatchDownBean(JSONObject diff, Context context, String pkg, String obbType,
                                                   int versionCode) {
        PatchDownBean patchDownBean = new PatchDownBean();
        DownBean downBean = fillObbDownBean(patchDownBean, diff, context, pkg, obbType, versionCode);
        downBean.name += ".diff";
        downBean.filePath += ".diff";
        if (diff != null) {
            patchDownBean.oldMd5 = diff.optString("oldMd5");
        }
        return downBean == patchDownBean ? patchDownBean : null;
    }

    public static DownBean buildObbDownBean(JSONObject target, Context context, String pkg, String obbType,
                                            int versionCode) {
        return fillObbDownBean(new DownBean(), target, context, pkg, obbType, versionCode);
    }

    /**
     * Fills downBean, or a new one when null, from a server OBB object and returns it. The name
     * joins obbType, versionCode and pkg, so "main." with 105 and package p gives "main.105.p",
     * and the file is that name plus ".obb" in PathUtil.getObbPath's directory, which is created
     * here when missing. A positive "obbver" in target overrides versionCode on the bean but not
     * in the name.
     */
    public static DownBean fillObbDownBean(DownBean downBean, JSONObject target, Context context, String pkg,
                                           String obbType,
                                           int versionCode) {
        if (downBean == null) {
            downBean = new DownBean();
        }
        String ishasStr = target.optString("ishas");
        downBean.packageName = pkg;
        downBean.name = obbType + versionCode + "." + pkg;
        downBean.type = 4;
        downBean.downloadUrl = target.optString("url");
        downBean.size = target.optLong("length");
        downBean.md5 = target.optString("md5");
        downBean.versionCode = versionCode;
        int versionObb = target.optInt("obbver");
        if (versionObb > 0) {
            downBean.versionCode = versionObb;
        }
        // ishas defaults to 1, so a missing or non-numeric value still splits the range across
        // threads; only a parsed value other than 1 forces one range from 0 to size - 1.
        int ishas = 1;
        try {
            ishas = Integer.valueOf(ishasStr);
        } catch (Exception e) {
        }
        if (ishas == 1) {
            GSUtil.splitDownloadRange(downBean);
        } else {
            downBean.threadNum = 1;
            downBean.startPos = new long[]{0};
            downBean.endPos = new long[]{downBean.size - 1};
        }
        String obbPath = PathUtil.getObbPath(context, pkg);
        if (!new File(obbPath).exists()) {
            new File(obbPath).mkdirs();
        }
        downBean.filePath = obbPath + downBean.name + ".obb";

        // A "diff" object adds a patch bean built from it, linked back through targetObb to the
        // OBB it belongs to.
        JSONObject diff = target.optJSONObject("diff");
        if (diff != null) {
            downBean.patchDownBean = buildPatchDownBean(diff, context, pkg, obbType, versionCode);
            if (downBean.patchDownBean != null) {
                downBean.patchDownBean.targetObb = downBean;
            }
        }
        return downBean;
    }

    /**
     * Returns an empty list unless json has status 1. Each "iptarget" element gives a ReginBean
     * with pri, try and the "route" object's ip, key, port and up (stored as pwd); outUp comes
     * from the top-level object, so every bean gets the same one. An element without "route"
     * throws and ends the loop, keeping the beans built before it.
     */
    private static List<ReginBean> parseReginBeans(JSONObject json) {
        List<ReginBean> lstConfig = new ArrayList<>();
        if (json == null)
            return lstConfig;
        int status = json.optInt("status");
        if (status != 1)
            return lstConfig;
        try {
            JSONArray reginList = json.optJSONArray("iptarget");
            if (reginList != null && reginList.length() > 0) {
                int count = reginList.length();
                for (int i = 0; i < count; ++i) {
                    ReginBean item = new ReginBean();
                    JSONObject routeJson = reginList.optJSONObject(i);
                    item.pri = routeJson.optInt("pri");
                    item.aTry = routeJson.optInt("try");
                    JSONObject target = routeJson.optJSONObject("route");
                    item.ip = target.optString("ip");
                    item.key = target.optString("key");
                    item.port = target.optString("port");
                    item.pwd = target.optString("up");
                    item.outUp = json.optString("outUp");
                    String extString = target.optString("ext");
                    parseExtProxy(extString, item);
                    lstConfig.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lstConfig;
    }

    /**
     * Converts the ext string with TextJoiner.join and reads the resulting JSON's keys into the
     * bean: "i" to extIp, "p" to extPort, "u" to extUsr, "s" to extPwd and "t" to extType. An
     * empty ext leaves them unset, and a JSONException is only logged.
     */
    private static void parseExtProxy(String extString, ReginBean item) {
        if (TextUtils.isEmpty(extString)) {
            return;
        }
        try {
            String text = TextJoiner.join(extString, "YOUR_EXT_DECRYPT_KEY", "utf-8");
            JSONObject object = new JSONObject(text);
            item.extIp = object.optString("i");
            item.extPort = object.optInt("p");
            item.extUsr = object.optString("u");
            item.extPwd = object.optString("s");
            item.extType = object.optInt("t");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Alias of parseLoginAreaBean.
     */
    public static LoginAreaBean getGameDArea(String dAreaStr) {
        return parseLoginAreaBean(dAreaStr);
    }

    /**
     * Alias of parseDownloadAreaBean.
     */
    public static DownloadAreaBean getGameDownloadArea(String dAreaStr) {
        return parseDownloadAreaBean(dAreaStr);
    }

    /**
     * Alias of parseAppAreaBean.
     */
    public static AppAreaBean getGameProxyArea(String appAreaJson) {
        return parseAppAreaBean(appAreaJson);
    }

    /**
     * Maps the whole text onto LoginAreaBean with Gson; returns null when the text is empty or
     * Gson throws.
     */
    public static LoginAreaBean parseLoginAreaBean(String dAreaStr) {
        if (!TextUtils.isEmpty(dAreaStr)) {
            try {
                Gson gson = new Gson();
                LoginAreaBean bean = gson.fromJson(dAreaStr, new TypeToken<LoginAreaBean>() {
                }.getType());
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Maps the whole text onto DownloadAreaBean with Gson; returns null when the text is empty or
     * Gson throws.
     */
    public static DownloadAreaBean parseDownloadAreaBean(String dAreaStr) {
        if (!TextUtils.isEmpty(dAreaStr)) {
            try {
                Gson gson = new Gson();
                DownloadAreaBean bean = gson.fromJson(dAreaStr, new TypeToken<DownloadAreaBean>() {
                }.getType());
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Never returns null; empty or invalid input gives a default AppAreaBean. all_area, the lists
     * under "area" and the login nodes under "areaMap" are read independently, the last two each
     * in its own try, so a missing "area" or "areaMap" leaves only its own configs unset while
     * pkg, limitFree and check are still read.
     */
    public static AppAreaBean parseAppAreaBean(String appAreaJson) {
        AppAreaBean appAreaBean = new AppAreaBean();
        if (!TextUtils.isEmpty(appAreaJson)) {
            try {
                JSONObject json = new JSONObject(appAreaJson);
                JSONArray jsonArray_all = json.optJSONArray("all_area");
                List<String> areas_all = new ArrayList<>();
                if (jsonArray_all != null && jsonArray_all.length() > 0) {
                    LogUtil2.d("JsonUtil", "getStartAppArea jsonArray_all:" + jsonArray_all.toString());
                    for (int i = 0; i < jsonArray_all.length(); i++) {
                        String area = jsonArray_all.optString(i);
                        if (!StringUtils.isEmpty(area)) {
                            areas_all.add(area);
                        }
                    }
                }
                try {
                    // A missing "area" leaves json_area null and throws here, keeping vipConfig
                    // and commonConfig unset; a missing "vip" or "common" only yields empty lists
                    // through optStringList.
                    JSONObject json_area = json.optJSONObject("area");
                    JSONObject json_vip = json_area.optJSONObject("vip");
                    JSONObject json_common = json_area.optJSONObject("common");

                    AppAreaBean.AreaConfig vip_config = new AppAreaBean.AreaConfig();
                    vip_config.s1 = optStringList(json_vip, "s1");
                    vip_config.s2 = optStringList(json_vip, "s2");

                    AppAreaBean.AreaConfig common_config = new AppAreaBean.AreaConfig();
                    common_config.s1 = optStringList(json_common, "s1");
                    common_config.s2 = optStringList(json_common, "s2");

                    appAreaBean.vipConfig = vip_config;
                    appAreaBean.commonConfig = common_config;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try{
                    JSONObject areaNodeJson = json.optJSONObject("areaMap");
                    JSONObject json_vip_area = areaNodeJson.optJSONObject("vip");
                    JSONObject json_common_area = areaNodeJson.optJSONObject("common");

                    AppAreaBean.LoginAreaConfig  vipLoginAreaConfig = new AppAreaBean.LoginAreaConfig();
                    vipLoginAreaConfig.s1 = parseLoginNodeConfigs(json_vip_area,"s1");
                    vipLoginAreaConfig.s2 = parseLoginNodeConfigs(json_vip_area,"s2");
                    AppAreaBean.LoginAreaConfig  commonLoginAreaConfig = new AppAreaBean.LoginAreaConfig();
                    commonLoginAreaConfig.s1 = parseLoginNodeConfigs(json_common_area,"s1");
                    commonLoginAreaConfig.s2 = parseLoginNodeConfigs(json_common_area,"s2");

                    appAreaBean.vipConfigLogin = vipLoginAreaConfig;
                    appAreaBean.commonConfigLogin = commonLoginAreaConfig;
                }catch (Exception e){
                    e.printStackTrace();
                }

                String pkg = json.optString("pkgname");
                int limit_free = json.optInt("limit_free");
                int check = json.optInt("check_res");

                appAreaBean.pkg = pkg;
                appAreaBean.areas_all = areas_all;
                appAreaBean.limitFree = limit_free;
                appAreaBean.check = check;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.d("JsonUtil", "getProxyArea/ex:" + e);
            }
        }
        return appAreaBean;
    }


    /**
     * For each package in pkgList that has an object under "game" and a non-empty signature in
     * sign_nativeMap, adds the signature as "sign_native" and stores the object's JSON text in the
     * "sp_native_unable_and_native_install_app_gametype" preferences under the package name. That
     * is the shape parseUnableNativeVpnResult reads. Packages without a signature are not stored,
     * and any exception stops the remaining packages.
     */
    public static void parseGameTypeNativeInstall(String gameTypeStr, List<String> pkgList, Context context, Map<String, String> sign_nativeMap) {
        if (!TextUtils.isEmpty(gameTypeStr)) {
            try {
                JSONObject json = new JSONObject(gameTypeStr);

                JSONObject json_game = json.optJSONObject("game");
                if (json_game != null) {
                    SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_native_unable_and_native_install_app_gametype");
                    for (String pkg : pkgList) {
                        JSONObject libNameObject = json_game.optJSONObject(pkg);
                        if (libNameObject != null) {
                            LogUtil2.d("JsonUtil", " parserGameTypeUnableAndNativeInstallNative pkg:" + pkg + " libNameObject:" + libNameObject.toString());

                            if (sign_nativeMap != null && sign_nativeMap.size() > 0 && sign_nativeMap.containsKey(pkg)) {
                                String sign = sign_nativeMap.get(pkg);
                                LogUtil2.d("JsonUtil", " parserGameTypeUnableAndNativeInstallNative sign:" + sign + " pkg:" + pkg);
                                if (!StringUtils.isEmpty(sign)) {
                                    LogUtil2.d("JsonUtil", " parserGameTypeUnableAndNativeInstallNative put sign:" + sign + " pkg:" + pkg);
                                    libNameObject.put("sign_native", sign);
                                    helper.putString(pkg, libNameObject.toString());
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.d("JsonUtil", " parserGameTypeUnableAndNativeInstallNative error content:" + gameTypeStr);
            }
        }
    }

    /**
     * Checks a stored game info string against the installed package: the APK signature is read,
     * digested with StringUtils.digestHex and compared with "sign_native". On a match checkType is
     * 1 and gameType comes from "gametype" unless GameTypeHelper.recheckNativeGameType returns 0
     * or more; empty input, a mismatch or any error gives checkType 3.
     */
    public static UnableAndNativeInstallVpnResultBean parseUnableNativeVpnResult(String pkg, Context context, String gameInfos) {
        UnableAndNativeInstallVpnResultBean info = new UnableAndNativeInstallVpnResultBean();

        if (!StringUtils.isEmpty(gameInfos)) {
            try {
                JSONObject jsonItem = new JSONObject(gameInfos);
                LogUtil2.d("JsonUtil", "parserGameTypeUnableAndNativeInstallNativeSp content: " + gameInfos);
                String packageSourcePath = GameUtil.getIntance().getInstalledApkPathCompat(context, pkg);
                String sign = PluginUtil.getSignStr(context, packageSourcePath);
                sign = StringUtils.digestHex(sign);
                String sign_Native = jsonItem.optString("sign_native");
                LogUtil2.d("JsonUtil", "parserGameTypeUnableAndNativeInstallNativeSp sign: " + sign + " sign_Native:" + sign_Native + "pkg:" + pkg);
                if (sign != null && sign_Native != null && sign.equals(sign_Native)) {
                    int gametype = jsonItem.optInt("gametype");
                    int recheckGameType = GameTypeHelper.recheckNativeGameType(pkg, jsonItem.optJSONObject("recheck"), context);
                    LogUtil2.d("JsonUtil", "parserGameTypeUnableAndNativeInstallNativeSp recheckGameType: " + recheckGameType + " gametype:" + gametype);
                    if (recheckGameType >= 0) {
                        gametype = recheckGameType;
                    } else if (jsonItem.has("recheck")) {
                        // A negative recheck result while a "recheck" key is present sets
                        // crackType 153 and keeps the server gametype.
                        LogUtil2.d("JsonUtil", "parserGameTypeUnableAndNativeInstallNativeSp/crack version: ");
                        info.crackType = 153;
                    }
                    info.gameType = gametype;
                    info.checkType = 1;

                } else {
                    info.checkType = 3;
                }

            } catch (Exception e) {
                e.printStackTrace();
                info.checkType = 3;
                LogUtil2.d("JsonUtil", " parserGameTypeUnableAndNativeInstallNativeSp error content:" + gameInfos);
            }
        } else {
            info.checkType = 3;
        }

        return info;
    }

    /**
     * Returns the non-empty strings of the named array; a null json or a missing array gives an
     * empty list.
     */
    public static List<String> optStringList(JSONObject json, String name) {
        List<String> stringList = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray jsonArray = json.optJSONArray(name);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String area = jsonArray.optString(i);
                        if (TextUtils.isEmpty(area)) continue;
                        stringList.add(area);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stringList;
    }

    /**
     * Parses each element of the named array as a login node and drops the ones
     * parseLoginNodeConfig rejects. optString returns an object element's JSON text, so elements
     * may be objects or JSON strings alike.
     */
    public static List<AppAreaBean.LoginNodeConfig> parseLoginNodeConfigs(JSONObject json,String name){

        List<AppAreaBean.LoginNodeConfig> stringList = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray jsonArray = json.optJSONArray(name);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AppAreaBean.LoginNodeConfig config = parseLoginNodeConfig(jsonArray.optString(i));
                        if(config != null)
                            stringList.add(config);
                        else
                            LogUtil2.d("JsonUtil"," parseLoginAreaConfigList null LoginNodeConfig");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stringList;
    }

    /**
     * Returns null for empty text or a node without "gameNode"; text that fails to parse also ends
     * as null since gameNode stays empty. "loginIp" is itself parsed as JSON, so it may be a
     * nested object or a JSON string; when it is missing or invalid, server and gameNode are still
     * kept but ipPort is not assigned.
     */
    public static AppAreaBean.LoginNodeConfig parseLoginNodeConfig(String nodeStr){
        if(TextUtils.isEmpty(nodeStr)){
            return null;
        }
        AppAreaBean.LoginNodeConfig config = new AppAreaBean.LoginNodeConfig();
        try {
            JSONObject json = new JSONObject(nodeStr);
            config.server = json.optString("server", "");
            config.gameNode = json.optString("gameNode", "");
            JSONObject loginIpJson = new JSONObject(json.optString("loginIp", ""));
            config.ipPort = new AppAreaBean.LoginIpPort();
            config.ipPort.id = loginIpJson.optString("id", "");
            config.ipPort.ip = loginIpJson.optString("ip", "");
            config.ipPort.port = loginIpJson.optInt("port", 0);
            config.ipPort.key = loginIpJson.optString("key", "");
            config.ipPort.up = loginIpJson.optString("up", "");
            config.ipPort.outUp = loginIpJson.optString("outUp", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(config.gameNode)) return null;
        return config;
    }

    /**
     * Returns null for empty input or any failure, including a non-object element, instead of a
     * partial list; otherwise one TextFeature per element, with "" for an absent title or content.
     */
    public static List<TextFeature> parseTextFeatures(String jsonStr) {
        List<TextFeature> features = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                features = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    TextFeature textFeature = new TextFeature();
                    textFeature.title = jsonObject.optString("title");
                    textFeature.content = jsonObject.optString("content");
                    features.add(textFeature);
                }
            } catch (Exception e) {
                LogUtil2.e("JsonUtil", "ex:" + e);
                features = null;
            }
        }
        return features;
    }

    /**
     * Builds a GameType from a server package entry. ext and ext2 come from attr and attr2, 0 when
     * unparsable, and transmitvm and vmFlagCanCheck are set when not negative. The main type
     * starts from "gametype", is replaced by GameTypeHelper's recheck result when that is 0 or
     * more, and may lose its 0x10 flag before being set. online and signCheckFail are set only
     * when positive.
     */
    public static GameType parseGameTypeFromAttrs(Context context, GameAttrsResponse.PkgsBean pkgBean,
                                                  GameAttrsRequest request) {
        LogUtil2.i("JsonUtil", "parserGameTypeList()" +
                " called with: thread = 【" + Thread.currentThread() + "】," +
                " context = 【" + context + "】, pkgBean = 【" + pkgBean + "】" +
                ", request = 【" + request + "】");
        GameType gameType;
        gameType = new GameType(pkgBean.getPkg());
        if (pkgBean == null) {
            return gameType;
        }
        gameType.setExt(JsonUtil.optInt(pkgBean.getAttr(), 0));
        gameType.setExt2(JsonUtil.strToLong(pkgBean.getAttr2(), 0));
        // 获取云端应用虚拟化类型
        if (JsonUtil.strToLong(pkgBean.getVmType(), 0) >= 0) {
            gameType.setTransmitvm(JsonUtil.strToLong(pkgBean.getVmType(), 0));
        }
        // 获取虚拟应用检测开关状态
        if (JsonUtil.strToLong(pkgBean.getVmFlagCanCheck(), 0) >= 0) {
            gameType.setVmFlagCanCheck(JsonUtil.strToLong(pkgBean.getVmFlagCanCheck(), 0));
        }

        JSONObject recheckJsonObject = null;
        try {
            if (!TextUtils.isEmpty(pkgBean.getRecheck())) {
                recheckJsonObject = new JSONObject(pkgBean.getRecheck());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // recheckJsonObject is passed as null when the recheck text is empty or not valid JSON.
        int recheckGameType = GameTypeHelper.getInstance().recheckGameType(pkgBean.getPkg(), recheckJsonObject, context, request);
        LogUtil2.d("JsonUtil", "parserGameTypeToMap recheckGameType: " + recheckGameType);
        int gameTypeOriginValue = JsonUtil.optInt(pkgBean.getGametype(), 0);
        // originMain keeps the server value from before any recheck, but only when positive.
        if (gameTypeOriginValue > 0) {
            gameType.setOriginMain(gameTypeOriginValue);
        }
        int type = gameTypeOriginValue;
        if (recheckGameType >= 0) {
            type = recheckGameType;
        } else if (!StringUtils.isEmpty(pkgBean.getRecheck())) {
            LogUtil2.d("JsonUtil", "parserGameTypeToMap/crack version: ");
            gameType.setCrack(153);
        }
        // When type has 0x10 and the locally recorded game type is "5", only the low four bits are
        // kept: 0x13 (19) becomes 3.
        if (((type & 0x10) == 0x10) &&
                TextUtils.equals("5", AddGameUtil.getGameType(context, pkgBean.getPkg()))) {
            type = type & 0x0000000f;
        }

        int onlineStatus = pkgBean.getOnline();
        if (type >= 0) {
            gameType.setMain(type);
        }
        //解析是否验证失败
        int signCheckFail = JsonUtil.optInt(pkgBean.getSignCheckFail(), 0);
        if (signCheckFail > 0) {
            gameType.setSignCheckFail(signCheckFail);
        }
        if (onlineStatus > 0) {
            gameType.setOnline(onlineStatus);
        }
        // For imported apps not from the SD card the 0x10 flag is cleared again from the final
        // main type; a null main is set back unchanged.
        if (request.imported() && !request.fromSdCard()) {//只处理扫描的，非sd卡的
            Integer typeEnd = gameType.getMain();
            LogUtil2.d("JsonUtil", "checkGameType libName: " + gameType.getPackageName() + " type: " + typeEnd);
            if (typeEnd != null && (typeEnd & 0x10) == 0x10) {
                typeEnd = typeEnd & 0x0000000F;
                LogUtil2.d("JsonUtil", String.format("GameTypeHelper/checkGameType:thread(%s) after clear type(%s)",
                        Thread.currentThread().getName(), typeEnd));
                if (typeEnd >= 0) {
                    gameType.setMain(typeEnd);
                }
            } else {
                gameType.setMain(typeEnd);
            }
        }
        LogUtil2.i("JsonUtil", "JsonUtil/parserGameTypeList()" +
                " gameType: gameType = 【" + gameType + "】");
        return gameType;
    }

    /**
     * Copies accelerate, and sets ext, ext2 and main only when their parsed values are not
     * negative; unparsable text counts as 0 and is set.
     */
    public static GameType parseGameTypeSimple(GameAttrsResponse.PkgsBean pkgBean) {
        GameType gameType = new GameType(pkgBean.getPkg());
        if (pkgBean == null) {
            return gameType;
        }
        int attr = JsonUtil.optInt(pkgBean.getAttr(), 0);
        long attr2 = JsonUtil.strToLong(pkgBean.getAttr2(), 0);
        int typeEnd = JsonUtil.optInt(pkgBean.getGametype(), 0);

        gameType.setAccelerate(pkgBean.getAccelerate());
        if (attr >= 0) {
            gameType.setExt(attr);
        }
        if (attr2 >= 0) {
            gameType.setExt2(attr2);
        }
        if (typeEnd >= 0) {
            gameType.setMain(typeEnd);
        }
        return gameType;
    }

    /**
     * Turns an array of {"key", "value"} objects into a map: empty keys and non-object elements
     * are skipped, a missing value maps to 0, a repeated key keeps its last value, and invalid
     * JSON returns what was added before the failure.
     */
    public static Map<String, Integer> parseVirtualOrder(String str) {
        Map<String,Integer> virtualOrderMap = new HashMap<>();
        if(!StringUtils.isEmpty(str)){
            LogUtil2.d("JsonUtil","getVirtualOrder/str:"+str);
            try {
                JSONArray jsonArray = new JSONArray(str);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            String key = jsonObject.optString("key");
                            int value = jsonObject.optInt("value");
                            if (!StringUtils.isEmpty(key)) {
                                virtualOrderMap.put(key, value);
                            }
                        }
                    }
                } else {
                    LogUtil2.d("JsonUtil","getVirtualOrder/jsonArray is null");
                }
            } catch (JSONException e) {
                LogUtil2.d("JsonUtil","getVirtualOrder/json is exception");
                e.printStackTrace();
            }
        }else {
            LogUtil2.d("JsonUtil","getVirtualOrder/str is null");
        }
        return virtualOrderMap;
    }

    /**
     * Reads the package-to-version map that saveWaitForImportPkgs writes to "sp_total_info",
     * stored as [{"pkg": name, "version": code}, ...]; an empty string means no entries, and
     * invalid JSON returns the entries read before the failure.
     */
    public static Map<String, Integer> loadWaitForImportPkgs(Context context ){
        SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_total_info");
        String content = helper.getString("fgo_wait_for_import_pkg", "");
        Log.d("JsonUtil", "refreshWaitForImportPkg pkgs: " + content);
        Map<String, Integer> byRedirect = new HashMap<String, Integer>();
        if (TextUtils.isEmpty(content)) {
            return byRedirect;
        }
        try {
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    byRedirect.put(jsonObject.optString("pkg"), jsonObject.optInt("version"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return byRedirect;
    }

    /**
     * Replaces the stored list with the whole map, so callers pass the full set. An empty map
     * writes "", which loadWaitForImportPkgs reads back as empty; a null map leaves storage
     * unchanged; a JSON error also writes "", clearing the list.
     */
    public static void saveWaitForImportPkgs(Map<String, Integer> byRedirect, Context context){
        if(byRedirect == null){
            return ;
        }
        String refreshContent = "";
        if (byRedirect.size() > 0) {
            try {
                JSONArray jsonArray = new JSONArray();
                Set<String> strings = byRedirect.keySet();
                int index = 0;
                for (String string : strings) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("pkg", string);
                    jsonObject.put("version", byRedirect.get(string));
                    jsonArray.put(index++, jsonObject);
                }
                refreshContent = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("JsonUtil", "GameTypeHelper saveWaitForImportPkgs: " + e.getMessage());
            }
        }
        Log.d("JsonUtil", "GameTypeHelper saveWaitForImportPkgs: " + refreshContent);
        SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_total_info");
        helper.putString("fgo_wait_for_import_pkg", refreshContent);
    }

    /**
     * Returns null for empty input; otherwise a bean whose two lists are set, possibly empty,
     * unless the text is not valid JSON. buyTime values are multiplied by 1000, so 1700 becomes
     * 1700000.
     */
    public static MyCardBean parseMyCardBean(String myCardInfo) {
        if(TextUtils.isEmpty(myCardInfo)){
            return null;
        }
        LogUtil2.d("JsonUtil", "parserMyCardBean myCardInfo length: " + myCardInfo.length());

        MyCardBean myCardBean;

        myCardBean = new MyCardBean();
        try{
            JSONObject json = new JSONObject(myCardInfo);
            myCardBean.setQq(json.optString("qq"));

            List<SuccessBean> successBeanList;
            JSONArray jsonArraySuccess = json.optJSONArray("successList");
            successBeanList = new ArrayList<>();
            if (jsonArraySuccess!=null && jsonArraySuccess.length() > 0){
                for (int i = 0; i < jsonArraySuccess.length(); i++) {
                    JSONObject object = jsonArraySuccess.optJSONObject(i);
                    SuccessBean successBean = new SuccessBean();
                    successBean.setBuyTime(object.optLong("buyTime")*1000);
                    successBean.setCardCode(object.optString("cardCode"));
                    successBean.setFace(object.optDouble("face"));
                    successBean.setFaceValue(object.optString("faceValue"));
                    successBean.setName(object.optString("name"));
                    successBeanList.add(successBean);
                }
            }
            myCardBean.setSuccessList(successBeanList);

            JSONArray jsonArrayFailure = json.optJSONArray("failList");
            List<FailureBean> failureBeanList = new ArrayList<>();
            if (jsonArrayFailure!=null && jsonArrayFailure.length() > 0) {
                for (int j = 0; j < jsonArrayFailure.length(); j++) {
                    JSONObject object = jsonArrayFailure.optJSONObject(j);
                    FailureBean failureBean = new FailureBean();
                    failureBean.setBuyTime(object.optLong("buyTime")*1000);
                    failureBean.setNum(object.optInt("num"));
                    failureBean.setFace(object.optDouble("face"));
                    failureBean.setFaceValue(object.optString("faceValue"));
                    failureBean.setName(object.optString("name"));
                    failureBeanList.add(failureBean);
                }
            }
            myCardBean.setFailList(failureBeanList);

        }catch(JSONException e){
            e.printStackTrace();
        }
        return myCardBean;
    }

    /**
     * allow, permax and totalmax come from ggAccBean, while type, goodsid and the combination
     * fields come from the response's "data" object; without "data" the bean keeps its defaults.
     * An empty response or null ggAccBean returns a new untouched bean.
     */
    public static GAccountCombineBean parseCombineBean(String response, GGAccBean ggAccBean) {
        GAccountCombineBean bean = new GAccountCombineBean();
        if (TextUtils.isEmpty(response) || ggAccBean == null) {
            return bean;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("data")) {
                JSONObject dataItem = json.optJSONObject("data");
                bean.allow = ggAccBean.isAllow();
                bean.type = dataItem.optInt("type");
                bean.permax = ggAccBean.getPermax();
                bean.totalmax = ggAccBean.getTotalmax();
                bean.goodsId = dataItem.optInt("goodsid");
                bean.combination_title = dataItem.optString("combination_title");
                bean.combination_price = dataItem.optDouble("combination_price");
                bean.combination_original = dataItem.optString("combination_original");
                bean.combination_day_price = dataItem.optString("combination_day_price");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * The account list is created and given to setAccountBeanList before parsing, and accounts are
     * then added to that same list object. selected becomes true once any account reports
     * isSingleType. The "qq" value and "qgk", which falls back to a fixed default, are saved into
     * "sp_total_info" only when "qq" is non-empty and a context is given.
     */
    public static AccountBeansWrapper parseGAccountList(Context context, String response) {
        AccountBeansWrapper beansWrapper = new AccountBeansWrapper();
        ArrayList<AccountBean> accountList = new ArrayList<>();
        beansWrapper.setAccountBeanList(accountList);

        if (TextUtils.isEmpty(response)) {
            return beansWrapper;
        }

        try {
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray = json.optJSONArray("account");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    JSONObject contentJson = jsonArray.getJSONObject(i);
                    if (contentJson != null) {
                        String name = contentJson.optString("user");
                        String pwd = contentJson.optString("pwd");
                        // time is multiplied by 1000, as buyTime is in parseMyCardBean.
                        long time = contentJson.optLong("time") * 1000;
                        boolean success = contentJson.optBoolean("success");
                        String emial = contentJson.optString("email");
                        String first = contentJson.optString("first");
                        String last = contentJson.optString("last");
                        int isBind = contentJson.optInt("is_bind");
                        int isReplacePeriod = contentJson.optInt("is_replace_period");
                        AccountBean accountBean = new AccountBean(name, pwd, emial, time, success, first, last
                                ,isReplacePeriod,isBind);
                        accountBean.setSucceeded(success);
                        accountList.add(accountBean);
                        if (accountBean.isSingleType()) {
                            beansWrapper.selected = true;
                        }
                    }
                }
            }
            String qq = json.optString("qq");
            String qgk = json.optString("qgk", "YOUR_QQ_GROUP_KEY");
            int bind = json.optInt("bind");
            String extra = json.optString("notice");

            beansWrapper.setAccountSuffix(qq);
            beansWrapper.setAccountName(qgk);
            beansWrapper.setBind(bind);
            beansWrapper.setExtra(extra);
            if (!TextUtils.isEmpty(qq) && context != null) {
                SharedPrefsHelper.open(context, "sp_total_info").putString("google_account_sell_qq", qq);
                SharedPrefsHelper.open(context, "sp_total_info").putString("google_account_sell_qq_qgk", qgk);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return beansWrapper;
    }

    /**
     * Requires "msg" to equal "success"; each object in "data" then becomes an UpFileLoadBean,
     * kept only when isUsable. This list reads the package from "pkg", whereas parseUpFileLoadBean
     * reads "pkgname".
     */
    public static List<UpFileLoadBean> parseUpFileLoadList( String response) {
        List<UpFileLoadBean> upFileLoadBeanList = new ArrayList<>();
        if (!TextUtils.isEmpty(response)){
            try{
            JSONObject json =new JSONObject(response);
            int code = json.optInt("code");
            String msg = json.optString("msg");
            if (TextUtils.equals(msg,"success")){
                JSONArray jsonArray = json.optJSONArray("data");
                if (jsonArray!= null) {
                    int count = jsonArray.length();

                    for (int i = 0; i < count; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object != null) {
                            String action = object.optString("action");
                            String filename = object.optString("filename");
                            String host = object.optString("host");
                            String pkgname = object.optString("pkg");
                            String token = object.optString("token");
                            UpFileLoadBean upFileLoadBean = new UpFileLoadBean(action,filename,pkgname,token,host);
                            if(upFileLoadBean.isUsable()){
                                upFileLoadBeanList.add(upFileLoadBean);
                            }
                        }
                    }
                }
            }

        }catch(Exception e){
                e.printStackTrace();
            }
        }
        return upFileLoadBeanList;
    }

    /**
     * Builds one bean from the top-level fields without the isUsable check; returns null for empty
     * or invalid input.
     */
    public static UpFileLoadBean parseUpFileLoadBean( String response) {
        List<UpFileLoadBean> upFileLoadBeanList = new ArrayList<>();
        if (!TextUtils.isEmpty(response)){
            try{
                JSONObject json =new JSONObject(response);
                String action = json.optString("action");
                String filename = json.optString("filename");
                String host = json.optString("host");
                String pkgname = json.optString("pkgname");
                String token = json.optString("token");
                return new UpFileLoadBean(action, filename, pkgname, token, host);

            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the non-empty "name" values from the "prestart" array; an element that is not an
     * object ends parsing, keeping the names already found.
     */
    public static List<String> parsePrestartNames(Context context, String content) {
        List<String> names = new ArrayList<String>();
        try {
            if(!TextUtils.isEmpty(content)){
                JSONObject json = new JSONObject(content);
                JSONArray array = json.optJSONArray("prestart");
                if(array != null && array.length() > 0){
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject object = array.getJSONObject(i);
                        if(object != null){
                            String itemName = object.optString("name");
                            if(!TextUtils.isEmpty(itemName)){
                                names.add(itemName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    /**
     * Same rules as parsePrestartNames, applied to the "allowinnerinstall" array.
     */
    public static List<String> parseInnerInstallNames(Context context, String content) {
        List<String> names = new ArrayList<String>();
        try {
            if(!TextUtils.isEmpty(content)){
                JSONObject json = new JSONObject(content);
                JSONArray array = json.optJSONArray("allowinnerinstall");
                if(array != null && array.length() > 0){
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject object = array.getJSONObject(i);
                        if(object != null){
                            String itemName = object.optString("name");
                            if(!TextUtils.isEmpty(itemName)){
                                names.add(itemName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    /**
     * Returns null for empty or invalid input and "" when "gpDownload" is absent, since optString
     * defaults to the empty string.
     */
    public static String parseGpDownloadUrl(String response, Context context) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                return json.optString("gpDownload");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取指定地区的代理配置.
     *
     * @param target  代理配置数组.
     * @param cityId 城市id（地区id）
     * @return always non-null;
     */
    public static List<ReginBean> parseProxyConfig(JSONArray target, String cityId) {
        LogUtil2.i("JsonUtil", "JsonUtil/parserProxyConfig()" +
                " called with: thread = 【" + Thread.currentThread() + "】," +
                " target size = 【" + (target != null ? target.length() : 0) + "】, cityId = 【" + cityId + "】");
        // Elements must be objects or null. Each bean's id is cityId, and an empty cityId skips
        // every element, leaving the list empty.
        List<ReginBean> result = new ArrayList<>();
        if (target == null) return result;
        int size = target.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = (JSONObject) target.opt(i);
            if (jsonObject == null || TextUtils.isEmpty(cityId)) continue;
            ReginBean reginBean = new ReginBean();
            fillReginBean(reginBean, cityId, jsonObject);
            result.add(reginBean);
        }
        return result;
    }

    /**
     * Returns null when target is null or cityId empty. Otherwise the map always holds
     * "gpLoginNode" and "gpDownNode", each a GpReginBean carrying its ignore flag (0 when absent);
     * the ReginBean inside is set only when the matching node object exists.
     */
    public static Map<String, GpReginBean> parseGpReginBeans(JSONObject target, String cityId) {
        if (target == null  || TextUtils.isEmpty(cityId)) return null;
        Map<String, GpReginBean> result = new HashMap<>();
        JSONObject obj = target.optJSONObject("gpLoginNode");
        int ignoreGpLogin = target.optInt("ignorePublicGpLogin");

        GpReginBean bean = new GpReginBean(ignoreGpLogin);
        result.put("gpLoginNode", bean);
        if (obj != null){
            ReginBean reginBean = new ReginBean();
            fillReginBean(reginBean, cityId, obj);
            bean.setReginBean(reginBean);
        }

        JSONObject obj2 = target.optJSONObject("gpDownNode");
        int ignoreGpDown = target.optInt("ignorePublicGpDown");
        GpReginBean bean2 = new GpReginBean(ignoreGpDown);
        result.put("gpDownNode", bean2);
        if (obj2 != null){
            ReginBean reginBean2 = new ReginBean();
            fillReginBean(reginBean2, cityId, obj2);
            bean2.setReginBean(reginBean2);
        }
        return result;
    }

    /**
     * Unlike parseGpReginBeans, a key appears only when its node object exists, and the beans get
     * an empty id.
     */
    public static Map<String, ReginBean> parsePubReginBeans(JSONObject target) {
        if (target == null) return null;
        Map<String, ReginBean> result = new HashMap<>();
        JSONObject obj = target.optJSONObject("gpLoginNodePub");
        if (obj != null){
            ReginBean reginBean = new ReginBean();
            fillReginBean(reginBean, "", obj);
            result.put("gpLoginNodePub", reginBean);
        }

        JSONObject obj2 = target.optJSONObject("gpDownNodePub");
        if (obj2 != null){
            ReginBean reginBean2 = new ReginBean();
            fillReginBean(reginBean2, "", obj2);
            result.put("gpDownNodePub", reginBean2);
        }
        return result;
    }

    /**
     * Copies one node object onto the bean with opt defaults of "" or 0; "up" is stored as pwd,
     * and id is always cityId rather than a JSON value.
     */
    public static void fillReginBean(ReginBean reginBean, String cityId, JSONObject jsonObject) {
        reginBean.id = cityId;
        reginBean.region = jsonObject.optString("region");
        reginBean.avail = jsonObject.optInt("avail");
        reginBean.ip = jsonObject.optString("ip");
        reginBean.key = jsonObject.optString("key");
        reginBean.pwd = jsonObject.optString("up");
        reginBean.outUp = jsonObject.optString("outUp");
        reginBean.port = jsonObject.optString("port");
        reginBean.sort = jsonObject.optInt("sort");
        reginBean.is_hide = jsonObject.optInt("is_hide");
        reginBean.user = jsonObject.optString("user");
        reginBean.groupid = jsonObject.optString("groupid");
        reginBean.vipgroup = jsonObject.optInt("vipgroup");
        //是否支持KCP线路
        reginBean.supportKcp = jsonObject.optInt("supportKcp");
        //备用KCP线路id
        reginBean.spareProxyId = jsonObject.optString("spareProxyId");
    }

    /**
     * Empty or invalid config gives an empty list; otherwise the rules of parseReginBeans apply.
     */
    public static List<ReginBean> parseRegisterProxyBeans(String config) {
        LogUtil2.i("JsonUtil", "JsonUtil/parserRegisterProxyBean()" +
                " called with: thread = 【" + Thread.currentThread() + "】," +
                " config length = 【" + (config != null ? config.length() : 0) + "】");
        List<ReginBean> result = new ArrayList<>();
        if (TextUtils.isEmpty(config)) return result;
        try {
            JSONObject json = new JSONObject(config);
            result = parseReginBeans(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the record saveLastProxyInfo keeps in "sp_game_proxy_bind_info", shaped {"A":
     * dareaInfo, "download_area_info": {"A": downloadAreaInfo}} for area id A, and returns the two
     * strings for arearId. arearId is set on the result even when nothing is stored; an area
     * missing from the record gives "" for dareaInfo, and for downloadAreaInfo when
     * "download_area_info" exists.
     */
    public static LastSaveProxyInfo loadLastProxyInfo(Context context,String arearId) {
        LastSaveProxyInfo lastSaveProxyInfo = new LastSaveProxyInfo();
        SharedPrefsHelper sp = SharedPrefsHelper.open(context,"sp_game_proxy_bind_info");
        String proxyInfo = sp.getString("sp_key_game_proxy_and_other_proxy_bind_info","");
        LogUtil2.d("JsonUtil","getLastGameProxyAllInfo "+" proxyInfo:"+proxyInfo +" areaId:"+arearId);
        lastSaveProxyInfo.arearId = arearId;
        if(TextUtils.isEmpty(proxyInfo)) return lastSaveProxyInfo;
        try {
            JSONObject jsonObject = new JSONObject(proxyInfo);
            String downloadF = jsonObject.optString(arearId);
            JSONObject downloadInfo = jsonObject.optJSONObject("download_area_info");
            lastSaveProxyInfo.dareaInfo = downloadF;
            if(downloadInfo != null){
                lastSaveProxyInfo.downloadAreaInfo = downloadInfo.optString(arearId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil2.d("JsonUtil","getLastGameProxyAllInfo "+" proxyInfo:"+proxyInfo );
        return lastSaveProxyInfo;
    }

    /**
     * Writes this area's two strings into the stored record and keeps other areas. org.json
     * removes a key when put is given null, so a null dareaInfo or downloadAreaInfo deletes that
     * area's entry instead of storing null. A stored record that is not valid JSON makes parsing
     * fail, and nothing is saved.
     */
    public static void saveLastProxyInfo(Context context, LastSaveProxyInfo lastSaveProxyInfo) {
        SharedPrefsHelper sp = SharedPrefsHelper.open(context,"sp_game_proxy_bind_info");
        String oldProxyInfo = sp.getString("sp_key_game_proxy_and_other_proxy_bind_info","");
        LogUtil2.d("JsonUtil","putLastGameProxyAllInfo "+" proxyInfo:"+oldProxyInfo +" lastSaveProxyInfo:"+lastSaveProxyInfo);

        try {
            JSONObject jsonObject1 = new JSONObject();
            if (TextUtils.isEmpty(oldProxyInfo)){
                jsonObject1 = new JSONObject();
                jsonObject1.put(lastSaveProxyInfo.arearId,lastSaveProxyInfo.dareaInfo);
                JSONObject downloadAreaInfo = new JSONObject();
                downloadAreaInfo.put(lastSaveProxyInfo.arearId,lastSaveProxyInfo.downloadAreaInfo);
                jsonObject1.put("download_area_info",downloadAreaInfo);
            }else {
                // Top-level area entries accumulate across saves, and so do the entries in
                // "download_area_info".
                jsonObject1 = new JSONObject(oldProxyInfo);
                jsonObject1.put(lastSaveProxyInfo.arearId,lastSaveProxyInfo.dareaInfo);
                JSONObject downloadAreaInfo = jsonObject1.optJSONObject("download_area_info") != null
                        ? jsonObject1.optJSONObject("download_area_info") : new JSONObject();
                downloadAreaInfo.put(lastSaveProxyInfo.arearId,lastSaveProxyInfo.downloadAreaInfo);
                jsonObject1.put("download_area_info",downloadAreaInfo);
            }
            LogUtil2.d("JsonUtil","putLastGameProxyAllInfo "+" jsonObject:"+jsonObject1.toString());

            sp.putString("sp_key_game_proxy_and_other_proxy_bind_info",jsonObject1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Gson serialization; null input or a Gson failure gives null.
     */
    public static String toLoginAreaJson(LoginAreaBean dArea) {
        String dAreaStr = null;
        if(dArea != null) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(dArea);
                dAreaStr = json;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("JsonUtil", "strGameDArea "+" dAreaStr:"+dAreaStr);
        return dAreaStr;
    }

    /**
     * Gson serialization; null input or a Gson failure gives null.
     */
    public static String toDownloadAreaJson(DownloadAreaBean dArea) {
        String dAreaStr = null;
        if(dArea != null) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(dArea);
                dAreaStr = json;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("JsonUtil", "strGameDownloadArea "+" dAreaStr:"+dAreaStr);
        return dAreaStr;
    }

    /**
     * Gson serialization, read back by parseReginBean; null input or a Gson failure gives null.
     */
    public static String toReginBeanJson(ReginBean reginBean) {
        String dAreaStr = null;
        if(reginBean != null) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(reginBean);
                dAreaStr = json;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil2.d("JsonUtil", "strReginBean "+" reginBeanStr length:"+(dAreaStr != null ? dAreaStr.length() : 0));
        return dAreaStr;
    }

    /**
     * Gson parse of text from toReginBeanJson; empty input or a Gson failure gives null.
     */
    public static ReginBean parseReginBean(String reginBeanStr) {
        ReginBean reginBean = null;
        if(!TextUtils.isEmpty(reginBeanStr)) {
            try {
                Gson gson = new Gson();
                reginBean = gson.fromJson(reginBeanStr,new TypeToken<ReginBean>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil2.d("JsonUtil", "getReginBean "+" reginBean:"+reginBean);
        return reginBean;
    }

    /**
     * Gson parse; empty input or a Gson failure gives null.
     */
    public static ResourcesDownloadInfo parseResourcesDownloadInfo(String strResourcesInfo) {
        ResourcesDownloadInfo resourcesInfo = null;
        if(!TextUtils.isEmpty(strResourcesInfo)) {
            try {
                Gson gson = new Gson();
                resourcesInfo = gson.fromJson(strResourcesInfo,new TypeToken<ResourcesDownloadInfo>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil2.d("JsonUtil", "getAppResourcesInfo "+" resourcesInfo:"+resourcesInfo);
        return resourcesInfo;
    }

    /**
     * Gson parse; empty input or a Gson failure gives null.
     */
    public static ACLConfig parseAclConfig(String aclConfigStr) {
        ACLConfig aclConfig = null;
        if(!TextUtils.isEmpty(aclConfigStr)) {
            try {
                Gson gson = new Gson();
                aclConfig = gson.fromJson(aclConfigStr,new TypeToken<ACLConfig>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return aclConfig;
    }

    /**
     * Compares serialized text, so element order and the key order inside objects both count. The
     * same reference, including two nulls, is equal, while null and an empty array differ because
     * null becomes "" and an empty array "[]".
     */
    public static boolean isSameJsonArray(JSONArray jsonArray,JSONArray newJsonArray){
        if(jsonArray == newJsonArray) return true;
        String content1 = jsonArray != null ? jsonArray.toString() : "";
        String content2 = newJsonArray != null ? newJsonArray.toString() : "";
        if(TextUtils.equals(content1,content2)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns the list it is given, unchanged and not copied.
     */
    public static List<CityBean> filterCityList(Context mCx, List<CityBean> existCityList) {
        return existCityList;
    }

    // ---- Other names the callers use ----

    public static Map<String, GpReginBean> parseGpNodes(JSONObject target, String cityId) {
        // Alias of parseGpReginBeans.
        return parseGpReginBeans(target, cityId);
    }

    /**
     * Alias of parseShareGameBean.
     */
    public static ShareGameBean parserShareBean(String contentJson) {
        return parseShareGameBean(contentJson);
    }

    public static void restorePatchDownBean(String json, PatchDownBean downBean) {
        // Only the fields restoreDownBean reads are restored; PatchDownBean's own fields, such as
        // oldMd5 and targetObb, keep their current values.
        restoreDownBean(json, downBean);
    }

    /** The "pkgs" entries of a stored obb update response (see filterObbUpdates); null without them. */
    public static JSONArray parseObbArray(String response, Context context) throws JSONException {
        return new JSONObject(response).optJSONArray("pkgs");
    }

    /**
     * Alias of buildObbDownBean, with the same directory creation and range side effects.
     */
    public static DownBean toDownBean(JSONObject target, Context context, String pkg, String obbType, int versionCode) {
        return buildObbDownBean(target, context, pkg, obbType, versionCode);
    }

    /**
     * Alias of parsePubReginBeans.
     */
    public static Map<String, ReginBean> parsePublicNodes(JSONObject target) {
        return parsePubReginBeans(target);
    }

    /**
     * Alias of parseRegisterProxyBeans.
     */
    public static List<ReginBean> parseRegionList(String config) {
        return parseRegisterProxyBeans(config);
    }

    /**
     * Alias of filterCityList, so the list comes back as given.
     */
    public static List<CityBean> regroup(Context context, List<CityBean> cities) {
        return filterCityList(context, cities);
    }

    /**
     * Alias of parseCityBeans.
     */
    public static List<CityBean> parserCity(String content, boolean isNew) {
        return parseCityBeans(content, isNew);
    }

    /**
     * Alias of toLoginAreaJson.
     */
    public static String strGameDArea(LoginAreaBean dArea) {
        return toLoginAreaJson(dArea);
    }

    public static String strGameDownloadArea(DownloadAreaBean dArea) {
        return toDownloadAreaJson(dArea);
    }
}
