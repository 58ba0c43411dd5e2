/*
 * Presenter for the settings screen that does update checks and game sharing on IO pool threads
 * and reports back through the callback interface. The context it is built with serves as the
 * callback and, in shareGame, as an Activity. checkNewVersion fetches update info, saves parts of
 * it into the "download_sp" and "sp_new_version_info_assistant" preferences, packs it into a
 * Bundle and passes it to onNewVersionResult, or passes null on failure. shareWithMedia fetches
 * and parses share data, then hands the result to onShareGameResult, after which the view calls
 * shareGame to open the share target.
 */
package com.galtenor.kxqp.gs.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.Upl;

public class SettingPresenter implements ShareContract.SharePresenter {
    private Context c;
    private Thread pendingThread;
    private Thread workThread;
    /**
     * Same object as c. The constructor casts the context, so it throws ClassCastException unless
     * the context implements ShareCallback.
     */
    private ShareContract.ShareCallback view;
    protected ShareHelper shareHelper;

    public SettingPresenter(Context c) {
        this.c = c;
        view = (ShareContract.ShareCallback) c;
    }

    @Override
    public void initData() {

    }

    @Override
    public void checkNewVersion() {
        // Runs on an IO pool thread, so onNewVersionResult is called off the main thread and the view
        // has to switch threads itself.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                LogUtil2.i("SettingPresenter", " checkNewVersion master");
                try {
                    ApkVersionInfo instance = ApkVersionInfo.getInstance(c);
                    // A null result is reported to the view as null, the same outcome as an
                    // exception.
                    Upl copy = instance.requestAppUpdateInfo(ApkVersionInfo.TYPE_HTTP, false, true);
                    if (copy == null) {
                        view.onNewVersionResult(null);
                        return;
                    }
                    String version = copy.getVc();
                    String apkUrl = copy.getUrl();
                    String md5 = copy.getMd5();
                    // MD5 is saved before the bundle is built, so it stays saved even if a later
                    // step throws.
                    SharedPrefsHelper spDownload = SharedPrefsHelper.open(c, "download_sp");
                    spDownload.putString("MD5", md5);
                    String new_v = copy.getVn();
                    String force = copy.getShowDialog();
                    LogUtil2.d("SettingPresenter", "upl: " + copy);
                    Bundle bundle = new Bundle();
                    bundle.putString("verName", new_v);
                    bundle.putString("serverVersionCode", version);
                    bundle.putString("apkUrl", apkUrl);
                    // The "showDialog" key is present only when the server value is non-empty, so
                    // readers must handle its absence.
                    if (!TextUtils.isEmpty(force)) {
                        bundle.putString("showDialog", force);
                    }
                    String content = copy.getContent();
                    // The rebuilt text, not the raw content, goes into the bundle and into
                    // saveUpgradeInfo below.
                    content = StringUtils.rebuildContent(content, "#");
                    bundle.putString("content", content);
                    String size = copy.getSize();
                    // "2048" parses to 2048 and is stored as 2048.0f. A non-integer such as "2.5"
                    // throws NumberFormatException, which is caught, so "size" is left out and the
                    // rest still runs.
                    if (size != null && size.length() > 0) {
                        try {
                            int size_i = Integer.parseInt(size);
                            bundle.putFloat("size", size_i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    spDownload.putString("mVerName", new_v);
                    spDownload.putString("mVerCose", version);

                    SharedPrefsHelper sp = SharedPrefsHelper.open(c, "sp_new_version_info_assistant");
                    sp.putBoolean("has_saved_before", true).saveUpgradeInfo(copy.getVn(),
                            copy.getVc(), apkUrl, copy.getShowDialog(), bundle.getString("content"),
                            copy.getSize(), copy.getType(), md5, false);
                    view.onNewVersionResult(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("SettingPresenter", " checkNewVersion exception " + e.getMessage());
                    view.onNewVersionResult(null);
                }
            }
        });

    }

    @Override
    public boolean isShareAllowed(String packageName) {
        // Sharing is allowed only when the target package is installed on the device.
        return GSUtil.isPackageInstalled(c, packageName);

    }

    @Override
    public void shareWithMedia(String pkg, Context c, SocializeMedia socializeMedia) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ShareGameBean shareGameBean = null;
                String shareJson = GSUtil.fetchShareList(pkg, c);
                // Empty or null JSON leaves the bean null, and null is still delivered to the
                // view.
                if (!TextUtils.isEmpty(shareJson)) {
                    shareGameBean = JsonUtil.parseShareGameBean(shareJson);
                    if (shareGameBean != null && !shareGameBean.beanIsNull()) {
                        SharedPrefsHelper sp_share_info = SharedPrefsHelper.open(c, "sp_share_info");
                        // The package is marked in "sp_share_info" only when parsing produced a
                        // non-empty bean.
                        sp_share_info.putBoolean(pkg, true);
                    }
                }
                // Delivered on the IO pool thread, not the main thread.
                view.onShareGameResult(shareGameBean, socializeMedia);

            }
        });

    }

    @Override
    public void shareGame(SocializeMedia media, ShareGameBean bean) {
        // Casts the constructor context to Activity and keeps the helper in the field for later
        // use.
        shareHelper = ShareHelper.instance((Activity) c);
        shareHelper.shareTo(media, bean);
    }

    @Override
    public void dismissShare() {
        // Each thread is interrupted and cleared, so a second call does nothing.
        if (pendingThread != null) {
            pendingThread.interrupt();
            pendingThread = null;
        }
        if (workThread != null) {
            workThread.interrupt();
            workThread = null;
        }
    }
}
