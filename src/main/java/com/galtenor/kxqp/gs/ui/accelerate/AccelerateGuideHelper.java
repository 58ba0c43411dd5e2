/*
 * Process-wide singleton, created eagerly through a holder class, that caches AccelerateInfo per
 * package name and keeps one deferred proxy Runnable. The cache accessors and suspendProxyEvent
 * are synchronized on the instance. Each time the consumer from getProxyOperationConsumer fires,
 * it runs the Runnable that was suspended last. The static checks decide whether launching an app
 * should first go through AccelerateActivity.
 */
package com.galtenor.kxqp.gs.ui.accelerate;

import android.content.Context;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.util.ABTestUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.ui.component.accelerate.info.AccelerateInfo;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 快速进入加速页面共用方法
 */
public class AccelerateGuideHelper {

  private final Map<String, AccelerateInfo> mCacheAccelerateInfo;
  /**
   * Only the latest operation is kept; a new one replaces it, and running it does not clear it, so
   * each later consumer call runs it again.
   */
  private Runnable mProxyOperation;

  private AccelerateGuideHelper() {
    mCacheAccelerateInfo = new HashMap<>();
  }

  public static AccelerateGuideHelper getInstance() {
    return InstanceHolder.instance;
  }

  synchronized public void removeAccelerateInfo(String packageName) {
    mCacheAccelerateInfo.remove(packageName);
  }

  synchronized public AccelerateInfo getAccelerateInfo(String packageName) {
    return mCacheAccelerateInfo.get(packageName);
  }

  synchronized public void putAccelerateInfo(String packageName, AccelerateInfo info) {
    mCacheAccelerateInfo.put(packageName, info);
  }

  /**
   * @desc 挂起代理操作
   */
  synchronized public void suspendProxyEvent(Runnable proxyOperation) {
    this.mProxyOperation = proxyOperation;
  }

  public static boolean needDisplayGuide(Context context, GaltenorAppInfo info) {
    // False inside AccelerateActivity itself, so it is not reopened from there; otherwise needs
    // the AB test variant and the per-app check.
    return !(context instanceof AccelerateActivity) && ABTestUtil.isDA1Version(context)
        && isDisplayAccelerateActivity(context, info);
  }

  /**
   * @desc <p>判断是否需要跳转加速页面进行加速</p>
   */
  public static boolean isDisplayAccelerateActivity(Context context, GaltenorAppInfo info) {
    SharedPrefsHelper spUtils = SharedPrefsHelper.getInstance(context, "sp_total_info");
    // A disconnection flag, hidden plugin mode or null info each return false before any per-app
    // check.
    if (spUtils.getBoolean("sp_disconnectioin", false)
        || PluginUtil.isHide(context)
        || info == null) {
      return false;
    }
    boolean requireAccelerate = false;
    // One reason is enough: the accelerate attribute on a non-plugin app, a mainland native game,
    // apkFrom 2, or a required native VPN; |= still evaluates every right-hand side.
    requireAccelerate |= GameAttributesHelper.getInstance()
        .isAccelerate2(context, info.getAppPackageName())
        && !PluginUtil.isPlugin(info.getAppPackageName());
    requireAccelerate |=
        GameTypeHelper.getInstance().isMainLandNative(info.getAppPackageName());
    requireAccelerate |= info.apkFrom == 2;
    requireAccelerate |=
        NativeVpnHelper.isRequireOpenNativeVpn(context, info.getAppPackageName());
    return requireAccelerate;
  }

  public Consumer getProxyOperationConsumer() {
    return new Consumer() {
      @Override
      public void accept(Object o) throws Exception {
        if (mProxyOperation != null) {
          mProxyOperation.run();
        }
      }
    };
  }

  /**
   * @desc <p>判断该APP是否未在运行</p>
   */
  public boolean isNotRunning(Context context, String packageName) {
    // Mainland native and native-VPN apps are never reported as not running; the process check
    // only matters for other apps.
    return !GameTypeHelper.getInstance().isMainLandNative(packageName)
        && !NativeVpnHelper.isRequireOpenNativeVpn(context, packageName)
        && !PlatSdk.getInstance().isProcessRunning(packageName);
  }

  public boolean showRunning(Context context, String packageName) {
    return getAccelerateInfo(packageName) != null && !isNotRunning(context, packageName);
  }

  static class InstanceHolder {

    private static AccelerateGuideHelper instance = new AccelerateGuideHelper();
  }
}
