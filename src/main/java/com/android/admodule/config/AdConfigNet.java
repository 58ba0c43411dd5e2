/*
 * Stores the server's ad configuration JSON in the "ad_config" preferences and keeps a parsed
 * AdConfigBean in memory. getAdConfig parses the stored JSON on first use, and saveServerConfig
 * replaces both the stored copy and the in-memory bean. buildSupportAdPlats describes, as a JSON
 * array, which ad kinds each platform id supports. isSplashTimeOk decides whether a splash ad may
 * show at position 1 or 4, based on the configured intervals and on how recently the other
 * position showed one.
 */
package com.android.admodule.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.admodule.constant.AdPositionKeys;
import com.android.admodule.bean.AdConfigBean;
import com.android.admodule.util.DebugLog;
import com.android.admodule.util.SplashTimeUtil;
import com.galtenor.kxqp.avds.bean.TimeDTO;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.util.GsonHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigNet {

  private static final Object lock = new Object();
  /**
   * volatile because getAdConfig reads it outside the lock before its double-checked
   * initialisation.
   */
  private static volatile AdConfigBean cachedConfig;

  public static void saveServerConfig(Context context, String config) {
    Log.d("AdConfigNet", "updateServerConfig: " + config + ", context = " + context);
    if (context == null) {
      Log.e("AdConfigNet", "updateServerConfig: context is null");
      return;
    }
    // The raw string is written before it is parsed, and the in-memory bean is swapped under the
    // same lock that getAdConfig uses.
    context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString("server_config", config).apply();
    synchronized (lock) {
      cachedConfig = GsonHolder.getGson().fromJson(config, AdConfigBean.class);
    }
  }

  /**
   * An empty stored string returns null without caching anything, so a later call reads the
   * preferences again.
   */
  public static AdConfigBean getAdConfig(Context context) {
    if (cachedConfig == null) {
      synchronized (lock) {
        if (cachedConfig == null) {
          String config = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString("server_config", "");
          if (TextUtils.isEmpty(config)) {
            return null;
          }
          AdConfigBean adConfigBean = GsonHolder.getGson().fromJson(config, AdConfigBean.class);
          cachedConfig = adConfigBean;
        }
      }
    }
    DebugLog.log("AdConfigNet", "getAdConfigBean: " + cachedConfig);
    return cachedConfig;
  }

  /**
   * Each entry becomes an object such as {"AdPlat":17,"splash":1,"insert":1,"video":1}. Only
   * platforms 17 and 31 set video to 1; all others get video 0 through buildAdPlatJson.
   */
  public static String buildSupportAdPlats() {
    // arguments: ad platform, splash support, insert support (, video support)
    JSONArray array = new JSONArray();
    addIfNotNull(array, buildAdPlatJson(1, 1, 1));
    addIfNotNull(array, buildAdPlatJson(100, 1, 0));
    addIfNotNull(array, buildAdPlatJson(101, 1, 0));
    addIfNotNull(array, buildAdPlatJsonWithVideo(17, 1, 1, 1));
    addIfNotNull(array, buildAdPlatJson(36, 1, 1));
    addIfNotNull(array, buildAdPlatJson(86, 1, 0));
    addIfNotNull(array, buildAdPlatJsonWithVideo(31, 1, 1, 1));
    addIfNotNull(array, buildAdPlatJson(85, 1, 0));
    addIfNotNull(array, buildAdPlatJson(71, 1, 1));
    addIfNotNull(array, buildAdPlatJson(60, 1, 1));
    addIfNotNull(array, buildAdPlatJson(70, 1, 1));
    addIfNotNull(array, buildAdPlatJson(72, 1, 1));
    addIfNotNull(array, buildAdPlatJson(79, 1, 0));
    addIfNotNull(array, buildAdPlatJson(89, 0, 1));
    addIfNotNull(array, buildAdPlatJson(90, 1, 1));
    addIfNotNull(array, buildAdPlatJson(88, 1, 1));
    addIfNotNull(array, buildAdPlatJson(67, 1, 1));
    addIfNotNull(array, buildAdPlatJson(75, 0, 1));
    addIfNotNull(array, buildAdPlatJson(28, 1, 1));
    addIfNotNull(array, buildAdPlatJson(56, 1, 1));
    addIfNotNull(array, buildAdPlatJson(57, 1, 1));
    addIfNotNull(array, buildAdPlatJson(93, 1, 1));
    addIfNotNull(array, buildAdPlatJson(81, 1, 1));
    addIfNotNull(array, buildAdPlatJson(82, 0, 1));
    addIfNotNull(array, buildAdPlatJson(83, 0, 1));
    addIfNotNull(array, buildAdPlatJson(48, 1, 1));
    addIfNotNull(array, buildAdPlatJson(76, 1, 1));
    Log.d("AdConfigNet", "getSupportAdPlat: " + array.toString());
    return array.toString();
  }

  private static void addIfNotNull(JSONArray array, JSONObject jsonObject) {
    if (jsonObject != null) {
      array.put(jsonObject);
    }
  }

  private static JSONObject buildAdPlatJson(int adPlat, int splash, int insert) {
    return buildAdPlatJsonWithVideo(adPlat, splash, insert, 0);
  }

  /**
   * Returns null if building the object throws, and addIfNotNull then leaves that platform out of
   * the array.
   */
  private static JSONObject buildAdPlatJsonWithVideo(int adPlat, int splash, int insert, int video) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("AdPlat", adPlat);
      jsonObject.put("splash", splash);
      jsonObject.put("insert", insert);
      jsonObject.put("video", video);
      return jsonObject;
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Passes only if this position's own interval check passes and the other position (1 pairs with
   * 4) last showed at least minTime minutes ago. For example, with minTime 5 the limit is 300000
   * ms, so a show 2 minutes earlier (120000 ms) gives false. With no time config, minTime stays 0
   * and the result is true.
   */
  public static boolean isSplashTimeOk(Context context, int position) {
    SharedPreferences prefs = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    int minTime = 0;
    boolean timeIsOk = true;
    TimeDTO adTimeBean = AdConfig.getAdTimeBean(context);

    if (adTimeBean != null) {
      TimeDTO.Time splashTime = adTimeBean.getSplash();
      if (splashTime != null) {
        int divTime = 0;
        // Any position other than 1 or 4 leaves divTime and minTime at 0 before they are passed to
        // SplashTimeUtil.
        if (position == 1) {//开屏
          divTime = splashTime.getTime();
          minTime = splashTime.getMinTime();
        } else if (position == 4) {//首页
          divTime = splashTime.getHomeTime();
          minTime = splashTime.getHomeMinTime();
        }
        Log.d("AdConfigNet", "splashTimeIsOk: "
            + divTime + ", "
            + minTime + ", "
            + "splashPosition = " + position);
        // The last show time is stored under a key for each position and reads as 0 if none was
        // ever recorded.
        long lastShowTimeInCurrentUser = prefs.getLong(AdPositionKeys.getPositionKey(position), 0l);
        timeIsOk = SplashTimeUtil.isSplashReady(context,
            divTime, lastShowTimeInCurrentUser, minTime, position);
      }
    }
    Log.d("AdConfigNet", "splashTimeIsOk: timeIsOk = " + timeIsOk);
    boolean isOtherOK = true;
    if (timeIsOk) {
      long lastShowTimeOther = 0;
      if (position == 1) {//开屏
        lastShowTimeOther = prefs.getLong(AdPositionKeys.getPositionKey(4), 0l);
      } else if (position == 4) {//首页
        lastShowTimeOther = prefs.getLong(AdPositionKeys.getPositionKey(1), 0l);
      }
      // abs keeps the gap positive even when the stored time is later than the current clock.
      long otherDiffTime = Math.abs(System.currentTimeMillis() - lastShowTimeOther);
      Log.d("AdConfigNet", "splashTimeIsOk: "
          + "otherDiffTime = " + otherDiffTime
          + ", minTime = " + minTime);
      if (otherDiffTime < minTime * 60 * 1000L) {
        isOtherOK = false;
      }
    }else{
      isOtherOK = false;
    }
    boolean splashTimeOk = isOtherOK;
    Log.d("AdConfigNet", "splashTimeIsOk: " + splashTimeOk);
    return splashTimeOk;
  }
}
