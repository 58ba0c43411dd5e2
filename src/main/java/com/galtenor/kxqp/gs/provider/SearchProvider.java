/*
 * Combines a ContentProvider with static search helpers. The provider's only active entry point is
 * call, which kills the process it runs in. searchWithCache builds a query string from app,
 * channel, user and test-group values, passes it with the keyword and region to SearchClient,
 * reports non-200 statuses through StatisticsBuilder, and reshapes the JSON body into an object
 * keyed by the region. killSearcherProcess reaches the provider through the authority formed from
 * the package name plus .searcher.game, calls it with killAction while the static killPending flag
 * is set, and then clears the flag. query, insert, update, delete and getType return null or 0.
 */
package com.galtenor.kxqp.gs.provider;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.util.device.DeviceInfoUtil;
import com.example.search.RoomCallback;
import com.example.search.SearchClient;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.split.SplitApkHelper;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProvider extends ContentProvider {
  /**
   * call kills the process only when the method name equals this value, and killSearcherProcess
   * sends this same value.
   */
  public static String killAction = "KILL";
  /**
   * needGpSearch in the search result is true whenever the response code differs from this value.
   */
  static int successCode;
  /**
   * This class only reads and clears it. killSearcherProcess acts only while it is true.
   */
  static boolean killPending = false;

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Bundle call(String method, String arg, Bundle extras) {
    Bundle result = new Bundle();
    try {
      // Any other method name returns an empty Bundle with no effect. After a kill,
      // killSearcherProcess does not use the returned Bundle.
      if (TextUtils.equals(method, killAction)) {
        Log.d("SearchProvider", "call: kill");
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    } catch (Exception e) {
      Log.e("SearchProvider", "call: " + method + "\t" + e);
    }
    return result;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    return null;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  /**
   * Runs a search and converts the result to a JSON string.
   *
   * @return json str, or an empty string on failure
   */
  public static String searchWithCache(Context context,String keyWord, String region, int responseSize) {
    String json = "";
    try {
      SearchClient searchClient = SearchClient.getInstance();
      searchClient.setRegion(region);
      StringBuilder queryBuilder = new StringBuilder();
      GameUtil gameUtil = GameUtil.getIntance();
      gameUtil.init(context);
      StringBuilder sb = queryBuilder;
      // Each value is URL-encoded and then '+' is rewritten to %20, so spaces end up as %20. For
      // example, a version name "1.2 beta" is sent as 1.2%20beta. Every piece starts with '&', so
      // the whole string does too.
      if (SplitApkHelper.fromServer) {
        sb.append("&supportMulti=");
        sb.append(URLEncoder.encode("1", "UTF-8").replaceAll("\\+", "%20"));
      }
      sb.append("&vc=");
      sb.append(URLEncoder.encode(GameUtil.getVersionCode(context) + "", "UTF-8").replaceAll("\\+", "%20"));
      sb.append("&vn=");
      sb.append(URLEncoder.encode(GameUtil.getVersionName(context), "UTF-8").replaceAll("\\+", "%20"));
      sb.append("&chid=");
      sb.append(URLEncoder.encode(gameUtil.getChannelId() + "", "UTF-8").replaceAll("\\+", "%20"));
      sb.append("&subchid=");
      sb.append(URLEncoder.encode(gameUtil.getSubChannelId() + "", "UTF-8").replaceAll("\\+", "%20"));
      sb.append("&controlapi=");
      sb.append(URLEncoder.encode("1", "UTF-8").replaceAll("\\+", "%20"));

      if (AppConfig.isFromDomestic(context)) {
        sb.append("&isFromDomestic=");
        sb.append(URLEncoder.encode("1", "UTF-8").replaceAll("\\+", "%20"));
      }

      VersionManager versionManager = VersionManager.getInstance();
      versionManager.init(context);
      String uid = versionManager.getUid();
      sb.append("&uid=");
      sb.append(URLEncoder.encode(uid, "UTF-8").replaceAll("\\+", "%20"));
      sb.append("&apiPublicFlag=");
      sb.append(URLEncoder.encode("66", "UTF-8").replaceAll("\\+", "%20"));

      int type = AppConfig.getAbTestGroup(context);
      sb.append("&abtest=");
      sb.append(URLEncoder.encode(String.valueOf(type), "UTF-8").replaceAll("\\+", "%20"));

      sb.append("&size=");
      sb.append(URLEncoder.encode(String.valueOf(responseSize), "UTF-8").replaceAll("\\+", "%20"));

      // rid and userArea are appended without encoding. The user id is an int read from the
      // USERINFO prefs, which are opened in multi-process mode on API 11 and up so that values
      // written by other processes are reread.
      sb.append("&rid=");
      SharedPreferences spUser =
          context.getSharedPreferences(
              "USERINFO", Build.VERSION.SDK_INT < 11
                  ? Context.MODE_PRIVATE
                  : Context.MODE_MULTI_PROCESS);
      PrefsHelper prefsHelper = PrefsHelper.getInstance();
      int userId = prefsHelper.getInt(spUser, "USER_ID");
      sb.append(userId);
      sb.append("&userArea=");
      sb.append(SwitchConfig.getUserArea(context));

      // sb and queryBuilder are the same builder, so this passes the full parameter string; the
      // keyword and region go in as separate arguments.
      RoomCallback.SearchPresenterApi api = searchClient.search(keyWord, region, queryBuilder.toString());
      reportSearchError(context,keyWord, api);
      JSONObject jsonObject = parseResponse(api);
      Log.d("SearchProvider", "searchCache: keyWord = " +keyWord +",regin = "+ region + " queryBuilder:" + queryBuilder + " jsonObject:" + jsonObject);
      if (jsonObject != null) {
        JSONObject root = new JSONObject();
        JSONObject dataJson = jsonObject.optJSONObject("data");
        Log.d("SearchProvider", "search: use cache");
        int responseCode = jsonObject.optInt("code");
        // Results are stored under the region string itself; for example, region "us" yields
        // {"us":[...]}. The list arrives as text inside data and is parsed into an array here. If
        // data is missing or list is not array text, the exception is caught and an empty string
        // is returned.
        root.put(region, new JSONArray(dataJson.optString("list")));
        root.put("msg", jsonObject.optString("msg"));
        root.put("code", jsonObject.optInt("code"));
        root.put("needGpSearch", responseCode != successCode);
        root.put("formatTag", dataJson.optJSONObject("formatTag"));
        root.put("third_domin", dataJson.optJSONArray("third_domin"));
        root.put("special", dataJson.optJSONObject("special"));
        // searchActivity is added only when it is present, and it must hold JSON array text.
        String searchActivity = dataJson.optString("searchActivity");
        if (!TextUtils.isEmpty(searchActivity)) {
          root.put("searchActivity", new JSONArray(searchActivity));
        }
        int isBad = dataJson.optInt("isbad");
        Log.d("SearchProvider", "searchCache:  isBad = " + isBad);
        root.put("isBad", isBad);
        // 无结果时推荐资源
        JSONArray noResultArray = dataJson.optJSONArray("noresult_drainage");
        if (noResultArray != null) {
          root.put("noresult_drainage", noResultArray);
        }
        json = root.toString();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    LogUtil2.d("SearchProvider", json);
    return json;
  }

  /**
   * Cuts the text from the first '{' to the last '}', so wrapper text around the object is
   * dropped; for example, cb({"code":0}) yields {"code":0}. Returns null for a missing response or
   * body. A body without braces makes substring throw, which the generic catch also turns into
   * null.
   */
  private static JSONObject parseResponse(RoomCallback.SearchPresenterApi api) {
    if (api == null || api.body == null) {
      return null;
    }
    JSONObject json = null;
    try {
      String responseStr = api.body;
      int start = responseStr.indexOf('{');
      int end = responseStr.lastIndexOf('}');
      responseStr = responseStr.substring(start, end + 1);
      json = new JSONObject(responseStr);
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return json;
  }

  /**
   * 上报搜索错误
   * @param context
   * @param api
   */
  private static void reportSearchError(Context context, String keyWord, RoomCallback.SearchPresenterApi api) {
    // Only non-200 statuses are reported. A null api is skipped here, and parseResponse later
    // turns it into an empty result.
    if (api == null || api.status == 200) {
      return;
    }
    JSONObject ext = new JSONObject();
    try {
      ext.put("keyword", keyWord);
      ext.put("status", api.status);
      ext.put("errMsg", api.errMsg);
      // Records whether a network was available when the error was reported.
      boolean net = DeviceInfoUtil.isNetworkAvailable(context);
      ext.put("net", net);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // If building ext throws, the event is still sent with whatever fields were added before the
    // failure.
    StatisticsBuilder.getInstance().builder()
      .setDescription("搜索出错统计点")
      .setPriKey1(131000)
      .setStringKey2(ext.toString())
      .buildImmediate(context);
  }

  /**
   * Acquires a client for the searcher provider of this package.
   * @param context
   * @return
   */
  private static ContentProviderClient acquireProviderClient(Context context) {
    // For package a.b the authority is a.b.searcher.game.
    String authority = String.format("%1$s.searcher.game", context.getPackageName());
    ContentProviderClient searchProvider = null;
    // An unstable client is used on API 16 and up, so the provider's process dying, as killAction
    // makes it do, does not also end the calling process.
    if (Build.VERSION.SDK_INT >= 16) {
      searchProvider = context.getContentResolver()
          .acquireUnstableContentProviderClient(authority);
    } else {
      searchProvider = context.getContentResolver().acquireContentProviderClient(authority);
    }
    return searchProvider;
  }

  public static void killSearcherProcess(Context context) {
    if (killPending) {
      try {
        String packageName = context.getPackageName();
        // API 17 and up go through a client that is released afterwards. Older versions call
        // ContentResolver.call with the content URI of the same authority.
        if (Build.VERSION.SDK_INT >= 17) {
          ContentProviderClient client = acquireProviderClient(context);
          try {
            client.call(killAction, null, null);
          } finally {
            if (client != null) {
              client.release();
            }
          }
        } else {
          context.getContentResolver().call(Uri.parse(String.format("content://%1$s.searcher.game", packageName)), killAction, null, null);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // The flag is cleared after one attempt, whether or not the call succeeded.
      killPending = false;
    }
  }
}
