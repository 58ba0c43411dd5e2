/*
 * Checks a remote server for a newer build of the package named by PlatSdkHelperOfLowGms, then
 * offers, downloads and installs it. checkUpdate builds the query with buildCheckUrl and fetches
 * it on a worker thread, which parses the reply into versionInfo. A message then goes through
 * handler to the thread that built the helper, where the version is compared again and a dialog or
 * download is chosen. onUpdateClick either hands the apk to a download service through
 * startDownload or, once apkFile exists, launches the installer. mustUpdate skips the
 * installed-package and version gates, and an optional UpdateInterceptor can take over the flow at
 * each decision point.
 */
package com.galtenor.kxqp.low;

import com.android.app.util.resource.ViewUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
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

import androidx.core.content.FileProvider;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.Upl;
import com.galtenor.kxqp.gs.util.UplParser;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.util.master.GamePluginUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateAssistanceHelper {
    private static final String TAG = "UpdateAssistanceHelper";

    /**
     * 强制更新
     */
    private boolean mustUpdate = false;

    /**
     * Optional hook. Returning true from interceptUpdate stops the default dialog or download. It
     * is also called with null when the server gives no usable reply or the request fails.
     */
    public UpdateInterceptor interceptor = null;

    /**
     * Used for package lookups, resources, toasts, services and dialogs. Dialogs are shown only
     * when this is an Activity that is not finishing.
     */
    public Context context;

    /**
     * Package whose version is checked and updated. It is resolved once in the constructor.
     */
    private final String gamePkg;

    /**
     * key:vc -> int
     * key:size -> int
     * key:url -> String
     * key:md5 -> String
     * key:vn -> String
     * key:showDialog -> String
     */
    private JSONObject versionInfo;

    /**
     * Expected path of the downloaded apk, set by startDownload before the service has written the
     * file. onUpdateClick checks isFile() before installing.
     */
    private File apkFile;

    /** 是否已开始下载。 */
    private boolean downloaded = false;

    /**
     * Worker that runs the version request. It is only started here, never joined or interrupted.
     */
    private Thread downloadThread;

    /**
     * Checked only in handleMessage, so setting it drops pending dialogs and downloads but does
     * not stop a running request.
     */
    public boolean destroyed = false;

    /**
     * Normal mode: nothing happens unless the target package is already installed and the server
     * version is newer.
     */
    public UpdateAssistanceHelper(Context context) {
        this(context, false);
    }

    /**
     * Passing true sets mustUpdate, so the check and download go ahead even when the target
     * package is not installed.
     */
    public UpdateAssistanceHelper(Context context, boolean withLowGms) {
        this.context = context;
        this.gamePkg = PlatSdkHelperOfLowGms.getLowGmsPackage(context);
        mustUpdate = withLowGms;
    }

    /**
     * Builds the GET query from channel ids, target and host package versions and the ent value.
     * When the target package is not available, vc is -1 and sn is concatenated from a null
     * reference, which Java string concatenation writes as the text "null". initContext must run
     * before getCurrentMainVersion is read.
     */
    public String buildCheckUrl(int ent) {
        String masterPkg = context.getPackageName();
        GameUtil gameUtil = GameUtil.getIntance();
        gameUtil.initContext(context);
        return "https://update.example/chkversion.php"
                + "?chid=" + getMainChId()
                + "&subchid=" + getSubChId()
                + "&pkg=" + gamePkg
                + "&vc=" + (PlatSdkHelperOfLowGms.isLowGmsAvailable(context) ? getLocalVersionCode(gamePkg) : -1)
                + "&masterPkg=" + masterPkg
                + "&masterVc=" + getLocalVersionCode(masterPkg)
                + "&mainver=" + gameUtil.getCurrentMainVersion()
                + "&ent=" + ent
                + "&sn=" + (PlatSdkHelperOfLowGms.isLowGmsAvailable(context) ? GamePluginUtils.getSignatureString(context, gamePkg) : null)
                + "&needInfo=" + "1";
    }

    /**
     * Returns early, on the caller's thread, when the target package is missing (unless
     * mustUpdate) or the network is down; the second case shows a toast. Everything after that
     * runs on a new thread, so the interceptor here may be called off the UI thread.
     */
    public void checkUpdate() {
        if (!mustUpdate) {
            if (!PlatSdkHelperOfLowGms.isLowGmsAvailable(context)) {
                Log.d(TAG, "checkIsNewVersion: no " + gamePkg);
                return;
            }
        }
        if (!GameUtil2.getInstance().isNetworkConnected(context)) {
            Toast.makeText(context, SwipeResourceUtil.getString(context, "network_error_retry"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Each call starts a new thread and overwrites downloadThread and versionInfo, so
        // overlapping calls race on versionInfo.
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String pathUrl = buildCheckUrl(ApkVersionInfo.TYPE_HTTP);
                Log.d(TAG, "path = " + pathUrl);
                InputStream is = null;
                try {
                    URL url = new URL(pathUrl);
                    HttpURLConnection conn =
                            (HttpURLConnection) url.openConnection();
                    //连接超时5S
                    conn.setConnectTimeout(5 * 1000);
                    // 5-second connect and read timeouts; a timeout throws into the catch below,
                    // which reports null to the interceptor.
                    conn.setReadTimeout(5 * 1000);
                    //设置请求方式
                    conn.setRequestMethod("GET");
                    is = conn.getInputStream();

                    // A null parse result means there is no update record, and the interceptor is
                    // told with null.
                    Upl apkInfo = UplParser.getInstance().parse(is);
                    if (apkInfo == null) {
                        if (interceptor != null) {
                            interceptor.interceptUpdate(null);
                        }
                        return;
                    }
                    versionInfo = new JSONObject();
                    // vc and size are stored as 0 unless they are non-empty and all digits; for
                    // example "105" gives 105 and "10a" gives 0. A digit string too large for int
                    // makes parseInt throw, which ends in the catch branch.
                    versionInfo.put("vc", !TextUtils.isEmpty(apkInfo.getVc()) && TextUtils.isDigitsOnly(apkInfo.getVc()) ? Integer.parseInt(apkInfo.getVc()) : 0);
                    versionInfo.put("size", !TextUtils.isEmpty(apkInfo.getSize()) && TextUtils.isDigitsOnly(apkInfo.getSize()) ? Integer.parseInt(apkInfo.getSize()) : 0);
                    versionInfo.put("url", apkInfo.getUrl());
                    versionInfo.put("md5", apkInfo.getMd5());
                    versionInfo.put("vn", apkInfo.getVn());
                    versionInfo.put("showDialog", apkInfo.getShowDialog());
                    Log.d(TAG, "run: " + versionInfo);
                    // In forced mode the interceptor gets the first chance here, and again in
                    // handleMessage before the download starts. In normal mode dispatchUpdate
                    // applies the version gates first.
                    if (mustUpdate) {
                        if (interceptor == null || !interceptor.interceptUpdate(versionInfo)) {
                            Message msg = new Message();
                            msg.obj = versionInfo;
                            msg.what = 10;
                            handler.sendMessage(msg);
                        }
                    } else {
                        dispatchUpdate();
                    }
                } catch (Exception e) {
                    if (interceptor != null) {
                        interceptor.interceptUpdate(null);
                    }
                    e.printStackTrace();
                }finally {
                    if (is != null){
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        downloadThread.start();
    }

    /**
     * Posts message 10 and returns true, or returns false without posting. In normal mode it needs
     * the target package present, a positive server vc above the local one and a non-empty url.
     * For example, server 105 with local 104 posts, while 104 with local 104 returns false. In
     * forced mode it always posts, even if versionInfo is null.
     */
    public boolean dispatchUpdate() {
        if (!mustUpdate) {
            if (!PlatSdkHelperOfLowGms.isLowGmsAvailable(context)) {
                return false;
            }
            if (versionInfo == null ||
                    versionInfo.optInt("vc") <= 0 ||
                    versionInfo.optInt("vc") <= getLocalVersionCode(gamePkg) ||
                    TextUtils.isEmpty(versionInfo.optString("url"))) {
                return false;
            }
        }
        Message msg = new Message();
        msg.obj = versionInfo;
        msg.what = 10;
        handler.sendMessage(msg);
        return true;
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that constructed the helper. That thread must therefore have a Looper, usually the main
     * thread, where the dialogs are shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                Log.d(TAG, "handleMessage: already destroy");
                return;
            }
            switch (msg.what) {
                case 10:
                    // Reads the shared versionInfo field rather than msg.obj, so it sees whatever
                    // the most recent request stored.
                    if (versionInfo != null) {
                        int serverVersionCode = versionInfo.optInt("vc");
                        Log.d(TAG, "serverVersionCode = " + serverVersionCode);
                        String showDialog = versionInfo.optString("showDialog");
                        if (serverVersionCode > 0) {
                            int localVersionCode = getLocalVersionCode(gamePkg);
                            // The version is compared again even in forced mode. An uninstalled
                            // package gives local -1, so any positive server vc passes.
                            if (!isNewerVersion(localVersionCode, serverVersionCode)) {
                                break;
                            }
                            float size = versionInfo.optInt("size");
                            Log.d(TAG, "showDialog = " + showDialog);
                            // showDialog "2" gives a dismissible dialog (type 0) and "3" a dialog
                            // with no negative button (type 1). Any other value does nothing in
                            // normal mode.
                            if (mustUpdate) {
                                if (interceptor == null || !interceptor.interceptUpdate(versionInfo)) {
                                    onUpdateClick();
                                }
                            } else if (TextUtils.equals(showDialog, "2")) {
                                showUpdateDialog(size, 0);
                            } else if (TextUtils.equals(showDialog, "3")) {
                                showUpdateDialog(size, 1);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns -1 when the lookup throws or gives no PackageInfo, because the NullPointerException
     * from reading versionCode is caught as well.
     */
    public int getLocalVersionCode(String packageName) {
        int localVersionCode = -1;
        try {
            PackageManager mg = context.getPackageManager();
            PackageInfo info = PackageManagerHelper.getInstance(context).getNativePackageInfo(packageName, 0);
            localVersionCode = info.versionCode;
        } catch (Exception e) {
            Log.e(TAG, "getLocalVersionCode: " + e);
        }
        return localVersionCode;
    }

    /**
     * Reads the host app's own info with meta-data, and returns null if the lookup throws.
     */
    public ApplicationInfo getAppInfo() {
        ApplicationInfo applicationInfo = null;
        try {
            PackageManager pm = context.getApplicationContext()
                .getPackageManager();
            applicationInfo = PackageManagerHelper.getInstance(context).getNativeApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationInfo;
    }

    /**
     * Channel id from the host manifest meta-data key, or 0 when the app info cannot be read.
     */
    public int getMainChId() {
        ApplicationInfo info = getAppInfo();
        return info == null ? 0 : info.metaData.getInt("MainChId");
    }

    public int getSubChId() {
        return getAppInfo() == null ? 0 : getAppInfo().metaData
            .getInt("SubChId");
    }

    /**
     * True only when the server version is strictly greater; equal versions give false.
     */
    public Boolean isNewerVersion(int localVersion, int serverVersion) {
        return serverVersion > localVersion ? true : false;
    }

    /**
     * checkBoxType 1 passes true to createDialog and no negative label, so only the confirm button
     * is offered. Type 0 adds the decline button, which just dismisses. The dialog is made
     * non-cancelable, so one of the buttons must be used.
     */
    private void showUpdateDialog(float size, final int checkBoxType) {
        ViewGroup vg = (ViewGroup) ResourceUtil2.getLayout(context, "dialog_must_update_ly");
        if (vg == null) {
            return;
        }
        fillUpdateDialog(size, vg, checkBoxType);
        String left = ResourceUtil2.getString(context, "yes_check");
        String right = ResourceUtil2.getString(context, "no_check");
        Dialog dialog = DialogUtil2.createDialog(context, vg, checkBoxType == 1, checkBoxType == 1 ? null : right, left, new DialogUtil2.ConfirmCallback() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                if (checkBoxType == 1) {

                } else if (checkBoxType == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onPositiveClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                onUpdateClick();
            }
        });
        // If createDialog returned a dialog that is already showing, it is closed here so it can
        // be shown again below as non-cancelable.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCancelable(false);
            dialog.show();
        }
    }
    /**
     * Same layout and button handling as showUpdateDialog, but with exit labels and without a
     * version or size. Confirming sets the helper's mustUpdate and runs checkUpdate, so a download
     * proceeds even when the target package is absent.
     */
    public static void showExitDialog(Context context, int checkBoxType, UpdateAssistanceHelper helper) {
        ViewGroup vg = (ViewGroup) ResourceUtil2.getLayout(context, "dialog_must_update_ly");
        if (vg == null) {
            return;
        }

        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.
                getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        int tv_updateContentId = 0;
        tv_updateContentId = ResourceUtil2.getId(context, "tv_updateContent");
        if (tv_updateContentId != 0) {
            TextView tv_updateContent = (TextView) vg.findViewById(tv_updateContentId);
            // The text chosen depends only on whether the Wi-Fi network reports itself as
            // connected.
            if (mWifi.isConnected()) {
                tv_updateContent.setText(String.format(SwipeResourceUtil.getString(context, "low_new_version_down"),
                        SwipeResourceUtil.getString(context, "low_name")));
            } else {
                tv_updateContent.setText(String.format(SwipeResourceUtil.getString(context, "low_new_no_wifi_version_down0"),
                        SwipeResourceUtil.getString(context, "low_name")));
            }
        }

        int ll_checkboxId = 0;
        ll_checkboxId = ResourceUtil2.getId(context, ("ll_checkbox"));
        if (ll_checkboxId != 0) {
            LinearLayout ll_checkbox = (LinearLayout) vg
                    .findViewById(ll_checkboxId);
            if (ll_checkbox != null) {
                // The type-0 branch attaches the checkbox drawable and click tracking, but the
                // unconditional GONE after this branch hides the whole row for every checkBoxType.
                if (checkBoxType == 0) {
                    ll_checkbox.setVisibility(View.VISIBLE);
                    int cb_noToastId = 0;
                    cb_noToastId = ResourceUtil2.getId(context, ("cb_noToast"));
                    if (cb_noToastId != 0){
                        CheckBox cb_noToast = (CheckBox) vg.findViewById(cb_noToastId);
                        cb_noToast.setButtonDrawable(context.getResources().getIdentifier("checkbox_add", "drawable", context.getPackageName()));
                        cb_noToast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                Tracker.onCheckedChanged(buttonView, isChecked);
                            }
                        });

                    }
                } else if (checkBoxType == 1) {
                    ll_checkbox.setVisibility(View.GONE);
                }
                ll_checkbox.setVisibility(View.GONE);
            }
        }

        int tv_updateVersionCodeId = 0;
        tv_updateVersionCodeId = ResourceUtil2.getId(context, "tv_updateVersionCode");
        if (tv_updateVersionCodeId != 0){
            TextView tv_updateVersionCode = (TextView) vg
                    .findViewById(tv_updateVersionCodeId);
            tv_updateVersionCode.setVisibility(View.GONE);

        }


        // Title is set to the "hint" string; TextViewUtils gets an empty fallback.
        TextView title = (TextView) ViewUtils.findView("title", vg);
        TextViewUtils.setText(title, SwipeResourceUtil.getString(context, "hint"), "");


        String left = ResourceUtil2.getString(context,"exit_dialog_yes");
        String right = ResourceUtil2.getString(context,"exit_dialog_no");
        Dialog dialog = DialogUtil2.createDialog(context, vg, checkBoxType == 1, checkBoxType == 1 ? null : right, left, new DialogUtil2.ConfirmCallback() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                if (checkBoxType == 1) {

                } else if (checkBoxType == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onPositiveClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                helper.mustUpdate = true;
                helper.checkUpdate();
            }
        });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * The first call shows a toast and starts the download. Later calls install the apk once the
     * file exists and otherwise show a "downloading" toast. versionInfo must be non-null by the
     * time it runs.
     */
    private void onUpdateClick() {
        if (downloaded) {
            if (apkFile != null && apkFile.isFile()) {
                Uri data;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //android 7.0以上通过FileProvider获取Uri
                    data = FileProvider.getUriForFile(context, context.getPackageName()
                            + ".fileProvider", apkFile);
                } else {
                    data = Uri.fromFile(apkFile);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                // NEW_TASK is needed because the context may not be an Activity, and the
                // read-grant lets the installer open the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "onClickRight: " + e);
                }
            } else {
                Toast.makeText(context, SwipeResourceUtil.getString(context, "downloading"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, SwipeResourceUtil.getString(context, "ad_start_download"), Toast.LENGTH_SHORT).show();
            startDownload(versionInfo.optString("url"));
        }
    }

    /**
     * Fills the shared dialog layout. Each view is looked up by resource name and skipped when its
     * id resolves to 0. The content text shows the display name, the vn version name and the
     * rounded size.
     */
    private void fillUpdateDialog(float size, ViewGroup vg, final int checkBoxType) {
        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.
                getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        int tv_updateContentId = 0;
        tv_updateContentId = ResourceUtil2.getId(context, "tv_updateContent");
        if (tv_updateContentId != 0) {
            TextView tv_updateContent = (TextView) vg.findViewById(tv_updateContentId);
            StringBuilder content = new StringBuilder();
                float rs = 0;
                // Sizes under 0.1 MB show as 0.1 MB rather than 0.0. Otherwise bytes /
                // 1,048,576, so 52,428,800 shows "50.0 MB". A size of 0 shows "0.0 MB".
                if (size > 0){
                    if (size < 0.1f * 1024 * 1024){
                        rs = 0.1f;
                    } else {
                        rs = size / (1024 * 1024.0f);
                    }
                }
                // The Wi-Fi state only picks between two format strings, which get the same three
                // arguments.
                if (mWifi.isConnected()) {
                    tv_updateContent.setText(String.format(SwipeResourceUtil.getString(context, "low_new_version_update"),
                            SwipeResourceUtil.getString(context, "low_name"),
                            versionInfo.optString("vn"),
                            String.format("%.1f MB", rs)));
                } else {
                    tv_updateContent.setText(String.format(SwipeResourceUtil.getString(context, "low_new_no_wifi_version_update0"),
                            SwipeResourceUtil.getString(context, "low_name"),
                            versionInfo.optString("vn"),
                            String.format("%.1f MB", rs)));
                }
        }

        int ll_checkboxId = 0;
        ll_checkboxId = ResourceUtil2.getId(context, ("ll_checkbox"));
        if (ll_checkboxId != 0) {
            LinearLayout ll_checkbox = (LinearLayout) vg
                    .findViewById(ll_checkboxId);
            if (ll_checkbox != null) {
                // As in showExitDialog, the checkbox row ends up GONE for either type because of
                // the unconditional call after the branch.
                if (checkBoxType == 0) {
                    ll_checkbox.setVisibility(View.VISIBLE);
                    int cb_noToastId = 0;
                    cb_noToastId = ResourceUtil2.getId(context, ("cb_noToast"));
                    if (cb_noToastId != 0){
                        CheckBox cb_noToast = (CheckBox) vg.findViewById(cb_noToastId);
                        cb_noToast.setButtonDrawable(context.getResources().getIdentifier("checkbox_add", "drawable", context.getPackageName()));
                        cb_noToast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                Tracker.onCheckedChanged(buttonView, isChecked);
                            }
                        });

                    }
                } else if (checkBoxType == 1) {
                    ll_checkbox.setVisibility(View.GONE);
                }
                ll_checkbox.setVisibility(View.GONE);
            }
        }

        int tv_updateVersionCodeId = 0;
        tv_updateVersionCodeId = ResourceUtil2.getId(context, "tv_updateVersionCode");
        if (tv_updateVersionCodeId != 0){
            TextView tv_updateVersionCode = (TextView) vg
                    .findViewById(tv_updateVersionCodeId);
            tv_updateVersionCode.setVisibility(View.GONE);

        }
    }

    /**
     * Plain concatenation with no separator; for example package com.foo and version 1.2 give
     * "com.foo1.2.apk". A missing vn yields just the package plus ".apk".
     */
    public static String buildApkName(String gamePkg, String version_name) {
        return gamePkg + version_name + ".apk";
    }

    /**
     * The result always ends with "/", so callers can append a name. "mounted" is the value of
     * Environment.MEDIA_MOUNTED. If storage is not mounted, it falls back to a path under the
     * app's data directory.
     */
    public static String getDownloadDir(String pkgName) {
        String localPath = "";
        String state = Environment.getExternalStorageState();

        if (state.equals("mounted")) {
            localPath = Environment.getExternalStorageDirectory().getPath() +
                    "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        } else {
            localPath = "/data/data/" + pkgName + "/";
        }
        return localPath;
    }

    /**
     * Appending the separator before the prefix test keeps a sibling such as "apk2/x" from
     * counting as inside "apk". Any ".." in the name is resolved by getCanonicalPath first. An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The directory check runs before downloaded is set, so a rejected name leaves the flag false
     * and the next click retries. The service is reached by the host's own ".action.download"
     * action and is restricted to the host package by setPackage. It receives the directory, file
     * name, url and md5 from versionInfo.
     */
    protected void startDownload(String url) {
        String apkName = buildApkName(gamePkg, versionInfo.optString("vn"));
        String pkgName = context.getPackageName();
        String filepath = getDownloadDir(pkgName);
        filepath += "apk";
        if (!isInsideDir(new File(filepath), new File(filepath, apkName))) {
            Log.e(TAG, "startDownload: invalid apk name " + apkName);
            return;
        }
        downloaded = true;
        Intent intent = new Intent(context.getPackageName() + ".action.download");
        intent.putExtra("filename", apkName);
        intent.putExtra("gameid", gamePkg);
        intent.putExtra("md5", versionInfo.optString("md5"));
        intent.putExtra("isShowUpatePrompt", false);

        intent.setPackage(pkgName);
        intent.putExtra("filepath", filepath);
        intent.putExtra("urlpath", url);
        intent.putExtra("type", "apk");
        context.startService(intent);

        // Records where the service is told to write. The file usually does not exist yet, so the
        // log normally shows false.
        apkFile = new File(filepath, apkName);
        Log.d(TAG, apkFile.getPath() + " is exist:" + apkFile.isFile());
    }

    /**
     * Implementations return true to take over handling, or false to let the helper continue. A
     * null argument means no update info could be obtained.
     */
    public interface UpdateInterceptor {
        boolean interceptUpdate(JSONObject jo);
    }
}
