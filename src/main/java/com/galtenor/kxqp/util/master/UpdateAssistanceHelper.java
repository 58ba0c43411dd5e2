/*
 * Checks a server for a newer build of a package, compares its version code with the installed
 * one, and then either asks the user or goes straight to install or download. checkNewVersion
 * fetches an Upl on a worker thread and copies its fields into the shared versionInfo JSON. It
 * then either offers that JSON to the interceptor (silent mode) or calls showUpdateIfNeeded, and
 * both paths post a message to the handler. The handler checks the versions again and either calls
 * installOrDownload or shows a dialog whose buttons lead there. installOrDownload starts a
 * download service on its first call and launches the installer on later calls once the APK file
 * exists. Static helpers build the APK name and folder and keep last-known version codes in the
 * "download_sp" preferences.
 */
package com.galtenor.kxqp.util.master;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.Upl;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.io.File;

import org.json.JSONObject;

public class UpdateAssistanceHelper {
    /**
     * Message code used by every post to the handler; the handler ignores messages with any other
     * code.
     */
    private static final int MSG_ID = 10;
    private final String gameId;
    /**
     * Silent mode skips the config check and the dialog, and hands the update decision to the
     * interceptor.
     */
    private final boolean silentMode;
    private Thread updateThread;
    /**
     * Holds the keys vc, size, url, md5, vn and showDialog; written on the worker thread or by
     * continueWithInfo, and read on the handler's thread.
     */
    private JSONObject versionInfo;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this helper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // After destroy(), queued messages are dropped, so no dialog or download starts for a
            // torn-down owner.
            if (destroyed) {
                Log.d("UpdateAssistanceHelper", "handleMessage: already destroy");
                return;
            }
            if (msg.what == MSG_ID && versionInfo != null) {
                int serverVersionCode = versionInfo.optInt("vc");
                Log.d("UpdateAssistanceHelper", "serverVersionCode = " + serverVersionCode);
                String showDialog = versionInfo.optString("showDialog");
                // vc is 0 when the server string was empty or not all digits, which means no
                // update.
                if (serverVersionCode > 0) {
                    int localVersionCode = getLocalVersionCode(gameId);
                    if (isNewerVersion(localVersionCode, serverVersionCode)) {
                        float fileSize = versionInfo.optInt("size");
                        Log.d("UpdateAssistanceHelper", "showDialog = " + showDialog);
                        if (silentMode) {
                            // In silent mode the interceptor is asked here as well as on the
                            // worker thread; a true result from either stops the flow.
                            if (interceptor == null || !interceptor.intercept(versionInfo)) {//没拦截
                                installOrDownload();
                            }
                        } else {
                            // showDialog "2" gives mode 0 (closable with a left button) and "3"
                            // gives mode 1 (no left label); any other value shows nothing.
                            if (TextUtils.equals(showDialog, "2")) {
                                showUpdateDialog(fileSize, 0);
                            } else if (TextUtils.equals(showDialog, "3")) {
                                showUpdateDialog(fileSize, 1);
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * 是否开始了下载
     */
    private boolean downloadStarted = false;
    /**
     * Set by startDownload; installOrDownload later launches the installer on it once it is a real
     * file.
     */
    private File apkFile;
    public boolean destroyed = false;
    public Context appContext;
    public UpdateInterceptor interceptor = null;

    /**
     * Receives versionInfo, or null when the fetch returns nothing or throws; returning true tells
     * the helper to stop its own flow.
     */
    public interface UpdateInterceptor {
        boolean intercept(JSONObject o);
    }

    public UpdateAssistanceHelper(Context appContext) {
        this(appContext, false);
    }

    /**
     * gameId is used both for the installed-version lookup and as the prefix of the APK file name.
     */
    public UpdateAssistanceHelper(Context appContext, boolean isSilentMode) {
        this.appContext = appContext;
        this.gameId = GamePluginUtils.getReplacementPackageName(appContext);
        this.silentMode = isSilentMode;
    }

    /**
     * Returns at once unless silent mode is on or the plugin config is enabled; otherwise the
     * network request runs on a new thread so the caller is not blocked.
     */
    public void checkNewVersion() {
        if (!silentMode && !GamePluginUtils.isConfigEnabled(appContext)) {
            Log.d("UpdateAssistanceHelper", "checkIsNewVersion: no " + gameId);
            return;
        }
        updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Upl upl = ApkVersionInfo.getInstance(appContext).requestAppUpdateInfo(ApkVersionInfo.TYPE_HTTP, true,false);
                    Log.d("UpdateAssistanceHelper", String.format("UpdateAssistanceHelper/checkIsNewVersion run:thread(%s) upl(%s)", Thread.currentThread().getName(),
                            upl));
                    // A null result is reported to the interceptor as null so a caller waiting on
                    // it is not left hanging.
                    if (upl == null) {
                        if (interceptor != null) {
                            interceptor.intercept(null);
                        }
                        return;
                    }
                    versionInfo = new JSONObject();
                    // Non-numeric strings become 0, e.g. "120" gives 120 and "1.2" gives 0; a
                    // digit string beyond int range makes parseInt throw, which lands in the catch
                    // below.
                    versionInfo.put("vc", !TextUtils.isEmpty(upl.getVc()) && TextUtils.isDigitsOnly(upl.getVc()) ? Integer.parseInt(upl.getVc()) : 0);
                    versionInfo.put("size", !TextUtils.isEmpty(upl.getSize()) && TextUtils.isDigitsOnly(upl.getSize()) ? Integer.parseInt(upl.getSize()) : 0);
                    versionInfo.put("url", upl.getUrl());
                    versionInfo.put("md5", upl.getMd5());
                    versionInfo.put("vn", upl.getVn());
                    versionInfo.put("showDialog", upl.getShowDialog());

                    if (silentMode) {
                        if (interceptor == null || !interceptor.intercept(versionInfo)) {
                            Message msg = new Message();
                            msg.obj = versionInfo;
                            msg.what = MSG_ID;
                            handler.sendMessage(msg);
                        }
                    } else {
                        // Runs on the worker thread, but it only posts a message, so the dialog is
                        // built on the handler's thread.
                        showUpdateIfNeeded();
                    }
                } catch (Exception e) {
                    if (interceptor != null) {
                        interceptor.intercept(null);
                    }
                    e.printStackTrace();
                }
            }
        });
        updateThread.start();
    }

    /**
     * Returns true when a message was posted. Outside silent mode this needs versionInfo, vc above
     * 0, vc above the installed code and a non-empty url. For example, vc 120 with installed 118
     * posts, while installed 120 returns false. Silent mode posts even with null versionInfo,
     * which the handler then ignores.
     */
    public boolean showUpdateIfNeeded() {
        if(!silentMode && !GamePluginUtils.isConfigEnabled(appContext)) {
            return false;
        }
        if(!silentMode){
            if(versionInfo == null ||
                    versionInfo.optInt("vc") <= 0 ||
                    ((versionInfo != null && versionInfo.optInt("vc") > 0)
                            && (versionInfo.optInt("vc") <= getLocalVersionCode(gameId)))
            || TextUtils.isEmpty(versionInfo.optString("url"))) {
                return false;
            }
        }
        Message msg = new Message();
        msg.obj = versionInfo;
        msg.what = MSG_ID;
        handler.sendMessage(msg);
        return true;
    }

    /**
     * Returns -1 when the lookup or reading versionCode throws, so any positive server vc then
     * counts as newer.
     */
    public int getLocalVersionCode(String packageName) {
        int localVersion = -1;
        try {
            appContext.getPackageManager();
            PackageInfo packageInfo = PackageManagerHelper.getInstance(appContext).getNativePackageInfo(packageName, 0);
            localVersion = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("UpdateAssistanceHelper", "getLocalVersionCode: " + e);
        }
        return localVersion;
    }

    /**
     * Strictly greater: equal codes are not an update, e.g. (120, 120) gives false and (118, 120)
     * gives true.
     */
    public Boolean isNewerVersion(int currentVersion, int requestVersion) {
        if (requestVersion > currentVersion) {
            return true;
        }
        return false;
    }

    /**
     * Mode 0 gives a left "no" button that dismisses; mode 1 passes a null left label and true as
     * the third argument. Both right buttons dismiss and then install or download.
     */
    private void showUpdateDialog(final float fileSize, final int mode) {
        ViewGroup viewContent = (ViewGroup) ResourceUtil2.inflateLayout(appContext, "dialog_must_update_ly");
        if (viewContent == null) {
            return;
        }
        fillDialogViews(fileSize, viewContent, mode);
        String yesCheck = ResourceUtil2.getString(appContext, "yes_check");
        String noCheck = ResourceUtil2.getString(appContext, "no_check");
        Dialog mMustUpdateDialog = DialogUtil2.createDialog(appContext, viewContent, mode == 1, mode == 1 ? null : noCheck,
                yesCheck, new DialogUtil2.ConfirmCallback() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (mode == 0) {//只隐藏dialog
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        installOrDownload();
                    }
                });
        // Guards against createDialog handing back a dialog that is already showing, so show()
        // below starts from a closed state.
        if (mMustUpdateDialog != null && mMustUpdateDialog.isShowing()) {
            mMustUpdateDialog.dismiss();
        }
        //确认框
        if (null != mMustUpdateDialog && appContext instanceof Activity && !((Activity) appContext).isFinishing()) {
            // Not cancelable, so the back key cannot close it and the user must pick a button.
            mMustUpdateDialog.setCancelable(false);
            mMustUpdateDialog.show();
        }
    }

    /**
     * 安装或者下载
     */
    private void installOrDownload() {
        // Records the package found by findMissingAssistantApp before the download or install goes
        // ahead.
        String configPackageName = PlatSdkHelper.findMissingAssistantApp(appContext);
        if(!TextUtils.isEmpty(configPackageName)) {
            GameAttributesHelper.setNeedRequestPkg(configPackageName);
        }
        // downloadStarted is per instance and not stored. The first call starts the download, and
        // later calls install the file, or show a "downloading" toast while it is not there yet.
        if (downloadStarted) {
            if (null != apkFile && apkFile.isFile()) {
                Intent intent = GSUtil.getInstallActivityIntent(apkFile.getAbsolutePath());
                // NEW_TASK is needed because appContext may not be an Activity; the read-grant
                // flag lets the installer open the APK.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    appContext.startActivity(intent);
                } catch (Exception e) {
                    Log.e("UpdateAssistanceHelper", "onClickRight: " + e);
                }
            } else {
                Toast.makeText(appContext, SwipeResourceUtil.getString(appContext, "downloading"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(appContext, SwipeResourceUtil.getString(appContext, "ad_start_download"), Toast.LENGTH_SHORT).show();
            // versionInfo must be non-null here; startDownload also reads vn and md5 from it.
            startDownload(versionInfo.optString("url"));
        }
    }

    private void fillDialogViews(float fileSize, ViewGroup viewContent, int mode) {
        // Only the Wi-Fi network is checked, which decides which text template is used below.
        NetworkInfo info = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        int updateContentId = ResourceUtil2.getId(appContext, "tv_updateContent");
        if (updateContentId != 0) {
            TextView tvUpdateContent = (TextView) viewContent.findViewById(updateContentId);
            String updateContent = "";
            // fileSize is in bytes. For example, 5242880 gives 5.0 MB, a size under 0.1 MB shows as
            // 0.1 MB, and 0 shows 0.0 MB.
            float sizeMb = fileSize > 0 ? (fileSize < 0.1F * 1024 * 1024 ? 0.1F : (fileSize / 1024 / 1024)) : 0;
            // On Wi-Fi one template is used; otherwise the resource name gets the mode as a suffix
            // ("…update0" or "…update1"). Both are formatted with vn and the size in MB.
            if (info.isConnected()) {
                int resId = appContext.getResources().getIdentifier("assistance_new_version_update", "string", appContext.getPackageName());
                if (resId != 0) {
                    updateContent = appContext.getResources().getString(resId);
                    tvUpdateContent.setText(String.format(updateContent, versionInfo.optString("vn"),
                            String.format("%.1f MB", sizeMb)));
                }
            } else {
                int resId = appContext.getResources().getIdentifier("assistance_new_no_wifi_version_update" + mode, "string", appContext.getPackageName());
                if (resId != 0) {
                    updateContent = appContext.getResources().getString(resId);
                    tvUpdateContent.setText(String.format(updateContent, versionInfo.optString("vn"),
                            String.format("%.1f MB", sizeMb)));
                }
            }
        }
        // Mode 0 sets up the checkbox and mode 1 hides the row, but the final setVisibility call
        // hides it in both modes.
        int checkBoxId = ResourceUtil2.getId(appContext, "ll_checkbox");
        if (checkBoxId != 0) {
            LinearLayout ll_checkbox = (LinearLayout) viewContent.findViewById(checkBoxId);
            if (ll_checkbox != null) {
                if (mode == 0) {
                    ll_checkbox.setVisibility(View.VISIBLE);
                    int noToastId = ResourceUtil2.getId(appContext, "cb_noToast");
                    if (noToastId != 0) {
                        CheckBox cbNoToast = (CheckBox) viewContent.findViewById(noToastId);
                        cbNoToast.setButtonDrawable(appContext.getResources().getIdentifier("checkbox_add", "drawable", appContext.getPackageName()));
                        cbNoToast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                Tracker.onCheckedChanged(buttonView, isChecked);
                            }
                        });
                    }
                } else if (mode == 1) {
                    ll_checkbox.setVisibility(View.GONE);
                }
                ll_checkbox.setVisibility(View.GONE);//先隐藏
            }
        }
        // The version-code view is always hidden.
        int updateVersionCodeId = ResourceUtil2.getId(appContext, "tv_updateVersionCode");
        if (updateVersionCodeId != 0) {
            TextView tv_updateVersionCode = (TextView) viewContent.findViewById(updateVersionCodeId);
            tv_updateVersionCode.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the parts with no separator, e.g. "com.example.game" and "2.1" give
     * "com.example.game2.1.apk".
     */
    public static String buildApkFileName(String gameId, String versionName) {
        StringBuilder sb = new StringBuilder();
        sb.append(gameId);
        sb.append(versionName);
        sb.append(".apk");
        return sb.toString();
    }

    /**
     * The result always ends with a separator. Shared storage's Download folder is used when it is
     * mounted and not forced; otherwise it is the app's external cache, or its internal cache when
     * that is null.
     */
    public static String getApkDirectory(Context appContext, boolean forceUseSystemPath) {
        String privateCacheDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !forceUseSystemPath) {
            privateCacheDir = Environment.getExternalStorageDirectory().getPath();
            privateCacheDir = privateCacheDir + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        } else {
            File cacheDir = appContext.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = appContext.getCacheDir();
            }
            privateCacheDir = cacheDir.getAbsolutePath() + File.separator;//Android/data/包名/cache内部下
        }
        return privateCacheDir;
    }
    /**
     * 开始下载
     */
    protected void startDownload(String url) {
        // Set first so a repeat tap installs or shows "downloading" instead of starting a second
        // download.
        downloadStarted = true;
        // The action is the app's package name plus ".action.download", and setPackage keeps it
        // inside this app.
        Intent intent = new Intent(appContext.getPackageName() + ".action.download");
        String fileName = buildApkFileName(gameId, versionInfo.optString("vn"));
        intent.putExtra("filename", fileName);
        intent.putExtra("gameid", gameId);
        intent.putExtra("md5", versionInfo.optString("md5"));
        intent.putExtra("isShowUpatePrompt", false);
        String packageName = appContext.getPackageName();
        String apkDir = getApkDirectory(appContext, false);
        intent.setPackage(packageName);
        String appDir = apkDir + "apk";
        // The service gets only the folder (filepath) and the name, and apkFile mirrors that path
        // for the later install call.
        apkFile = new File(appDir, fileName);
        boolean isExist = apkFile.isFile();
        // An existing but unreadable file in shared storage switches the target to the app cache
        // folder, which forceUseSystemPath selects.
        if (isExist && !apkFile.canRead()) {//已存在但不可读
            appDir = getApkDirectory(appContext, true) + "apk";
            apkFile = new File(appDir, fileName);
            isExist = apkFile.isFile();
            Log.e("UpdateAssistanceHelper", "checkHaveApk use internal path appDir:" + appDir + ", isExist = " + isExist);
        }
        intent.putExtra("filepath", appDir);
        intent.putExtra("urlpath", url);
        intent.putExtra("type", "apk");
        appContext.startService(intent);
        Log.d("UpdateAssistanceHelper", apkFile.getPath() + " is exist:" + isExist);
    }

    /**
     * Only sets the flag checked by the handler; the worker thread started by checkNewVersion
     * keeps running.
     */
    public void destroy() {
        destroyed = true;
    }

    /**
     * Skips the version comparison and the dialog; the given object needs url, vn and md5 for
     * startDownload.
     */
    public void continueWithInfo(JSONObject versionInfo) {
        this.versionInfo = versionInfo;
        installOrDownload();
    }

    /**
     * Returns false for every bundle, including null.
     */
    public static boolean shouldSkipUpdate(Bundle launchConfig) {
        return false;
    }

    /**
     * Reads "<showName>_lastVer". When it is 0 or less, release_vc is stored and returned. For
     * example, with nothing stored and 50 passed, 50 is saved and returned; with 48 stored, 48 is
     * returned.
     */
    public static int getSavedVersion(Context cxt, String showName, int release_vc) {
        int versionSave = SharedPrefsHelper.open(cxt, "download_sp").getInt(showName + "_lastVer", 0);
        if (versionSave <= 0) {
            saveVersion(cxt, showName, release_vc);
        } else {
            release_vc = versionSave;
        }
        return release_vc;
    }

    public static void saveVersion(Context cxt, String showName, int release_vc) {
        SharedPrefsHelper.open(cxt, "download_sp").putInt(showName + "_lastVer", release_vc);
    }

    /**
     * Saves only a positive "serverVersionCode_lastVer". b64 == 1 keys it by the replacement
     * package name; any other value keys it by this app's package name.
     */
    public static void saveVersionFromBundle(Context appContext,Bundle launchConfig) {
        if(appContext == null || launchConfig == null){
            return;
        }
        String serverVersionCodeKey = "serverVersionCode_lastVer";
        int serverVersionCode = launchConfig.getInt(serverVersionCodeKey, 0);
        short b64 = launchConfig.getShort("b64", (short) 0);
        if (serverVersionCode > 0) {
            String showName = (b64 == 1) ? GamePluginUtils.getReplacementPackageName(appContext) : appContext.getPackageName();
            saveVersion(appContext, showName, serverVersionCode);
        }
    }
}
