/*
 * Downloads and installs an APK update. checkNetworkAndUpdate first tries to install a file
 * already in the download folder. Otherwise it starts a download at once on Wi-Fi, asks through a
 * dialog on mobile data, or shows a network error. Downloads go to a service in this package
 * through an action intent, and while the downloading flag is set a repeat check only shows a
 * toast. setUrl and the Context constructor must be used before checking, because both values are
 * read without null checks.
 */
package com.galtenor.kxqp.ui.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ApkUpdateHelper {
    private final String tag = this.getClass().getSimpleName();
    private String url;
    private String md5;
    private int position;
    private String fileName;
    private String icon;
    private SharedPreferences prefs;
    private Context context;
    /**
     * Notified when the update flow ends, whatever its result; every use checks it for null.
     */
    public Callback callback;

    /**
     * Set by startDownload and cleared only when installApk finds the file. It lives in this
     * instance, so a new helper starts at false.
     */
    public boolean downloading = false;
    /**
     * Built on first use and reused by showUpdateDialog; the button handlers set it to null, so
     * the next call builds a fresh dialog.
     */
    private Dialog dialog = null;

    public ApkUpdateHelper() {
    }

    public ApkUpdateHelper(Context context) {
        this.context = context;
        // MODE_MULTI_PROCESS is requested from API 11, where that mode exists; older versions use
        // MODE_PRIVATE.
        prefs = context.getSharedPreferences("adSwitcher",
                Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    /**
     * Returns the Download folder on external storage plus "/apk" when that storage is mounted,
     * otherwise GSUtil.getAppInfoString(context) plus "/apk", and creates the folder if it is
     * absent. The returned path has no trailing slash, so callers add File.separator.
     */
    public static String getApkDir(Context context) {

        String path = "";
        // 获得sd卡路径

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        } else {

            path = GSUtil.getAppInfoString(context) + "/";
        }
        path += "apk";

        File subApkPath = new File(path);
        if (!subApkPath.exists()) {
            subApkPath.mkdirs();
        }

        return path;
    }

    /**
     * True for any non-null, non-empty string, including one of only spaces.
     */
    public boolean isValid(String s) {
        return (s != null && !"".equals(s));
    }


    public boolean installApk(String download_url, Context context) {
        // The file name is everything after the last slash, so "a/b/app.apk" gives "app.apk". A
        // URL with no slash is used whole, because lastIndexOf returns -1.
        String file_name = download_url.substring(download_url.lastIndexOf("/") + 1);//url 提取 filename
        String apkPath = ApkUpdateHelper.getApkDir(context) + File.separator + file_name;
        File f = new File(apkPath);
        Log.v(tag, apkPath);

        if (f.exists()) {
            try {
                // Opening the file as a zip checks that it reads as an archive. A partial or
                // corrupt file throws here, the method returns false, and the caller goes on to
                // its download checks.
                new ZipFile(apkPath).close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // Clearing the flag here lets later checks proceed normally once the file is in place.
            downloading = false;//安装

            Intent intent = GSUtil.getInstallActivityIntent(apkPath);
            // NEW_TASK allows starting from a non-Activity context; the read grant lets the
            // installer open the file when the intent carries a content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // A failure to launch, for example when no activity handles the intent, reports
                // false.
                return false;
            }
            return true;
        }
        return false;
    }


    public void startDownload(String downloadUrl, Context context) {
        // Set before the service starts, so a check made during the download stops at the
        // downloading branch.
        downloading = true;
        Intent service_intent;
        // The action is the package name plus ".action.download", and setPackage limits delivery
        // to this app, so a service in this app must declare that action.
        service_intent = new Intent(context.getPackageName() + ".action.download");

        String file_name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        service_intent.putExtra("filename", file_name);
        // The service receives the bare file name, the folder from getApkDir and the full URL, so
        // the file lands where installApk later looks for it.
        service_intent.putExtra("isShowUpatePrompt", false);

        String apkDir = ApkUpdateHelper.getApkDir(context);
        service_intent.putExtra("filepath", apkDir);
        service_intent.putExtra("urlpath", downloadUrl);

        service_intent.putExtra("type", "apk");
        service_intent.setPackage(context.getPackageName());
        context.startService(service_intent);

        // Uses the app's "downloading" string when that resource exists, otherwise a fixed
        // fallback text.
        int downLoadId = context.getResources().getIdentifier("downloading", "string", context.getPackageName());
        if (downLoadId != 0) {
            Toast.makeText(context, downLoadId, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
        }

    }

    boolean flag = false;

    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //取數據
            intent.getStringExtra("filepath");
            String filename = intent.getStringExtra("filename");

            if (!isValid(filename)) return;
            // Only a broadcast whose file name matches the end of the current url gets past this
            // check.
            if (!url.endsWith(filename)) {
                return;
            }

        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "HtcBanner{" +
                "ic='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", pos='" + position + '\'' +
                ", name='" + fileName + '\'' +
                '}';
    }


    /**
     * Builds the mobile-data confirmation dialog on first use, looking up its layout, ids,
     * strings, drawable, colour and style by name at run time. A name that is missing from the app
     * gives id 0, and that step is skipped. The dialog is shown only when the constructor's
     * context is an Activity that is not finishing. Otherwise nothing appears and the callback is
     * not called.
     */
    public void showUpdateDialog(Context context) {
        if (dialog == null) {
            ViewGroup viewGroup = (ViewGroup) SwipeResourceUtil.getLayout(context, "dialog_update_version");
            View contentView = viewGroup.findViewById(context.getResources().getIdentifier("ll_UpdateVersion", "id", context.getPackageName()));
            int drawableId = context.getResources().getIdentifier("dr_border_dialog", "drawable", context.getPackageName());
            if (drawableId != 0) {
                Versioning.setBackgroundDrawable(drawableId, contentView, context.getResources());
            }

            int titleId = SwipeResourceUtil.getId(context, "tv_UpdateVersion_title");
            if (titleId != 0) {
                TextView tvTitle = (TextView) viewGroup.findViewById(titleId);
                int contentId = context.getResources().getIdentifier("ad_download", "string", context.getPackageName());
                if (contentId != 0) {
                    tvTitle.setText(contentId);
                }
            }

            int msgId = SwipeResourceUtil.getId(context, "tv_about_updateContent");
            if (msgId != 0) {
                TextView tvTitle = (TextView) viewGroup.findViewById(msgId);
                int contentId = context.getResources().getIdentifier("new_no_wifi_ad_download", "string", context.getPackageName());
                if (contentId != 0) {
                    tvTitle.setText(contentId);
                }
            }

            int negativeId = SwipeResourceUtil.getId(context, "btn_about_noUpdate");
            if (negativeId != 0) {
                TextView tvCancel = (TextView) viewGroup.findViewById(negativeId);
                int cancelId = context.getResources().getIdentifier("exit_dialog_no", "string", context.getPackageName());
                if (cancelId != 0) {
                    tvCancel.setText(cancelId);
                }
                tvCancel.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if (dialog != null && dialog.isShowing()) {
                            // The dismiss listener is removed before dismissing, so onFinished
                            // runs once, from here, and not again from onDismiss.
                            dialog.setOnDismissListener(null);
                            dialog.dismiss();
                            dialog = null;
                        }

                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                });
            }

            int positiveId = SwipeResourceUtil.getId(context, "btn_about_yesUpdate");
            if (positiveId != 0) {
                TextView tvConfirm = (TextView) viewGroup.findViewById(positiveId);
                int yesId = context.getResources().getIdentifier("exit_dialog_yes", "string", context.getPackageName());
                if (yesId != 0) {
                    tvConfirm.setText(yesId);
                }
                tvConfirm.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.setOnDismissListener(null);
                            dialog.dismiss();
                            dialog = null;
                        }

                        // Confirming on mobile data starts the download without checking the
                        // network again; url is the value given to setUrl.
                        startDownload(url, context);

                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                });
            }
            int transparentId = context.getResources().getIdentifier("transparent", "color", context.getPackageName());
            viewGroup.setBackgroundColor(context.getResources().getColor(transparentId));
            int styleId = context.getResources().getIdentifier("pay_custom_dialog_theme", "style", context.getPackageName());
            dialog = new Dialog(context, styleId);
            dialog.setContentView(viewGroup);

            // Covers dismissals other than the two buttons, such as the back key, so the caller
            // still learns that the flow ended.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            });

            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            WindowManager windowManager = (WindowManager) viewGroup.getContext().getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            // The window fills the screen, and the transparent root background leaves only the
            // content panel visible.
            lp.width = screenWidth;
            lp.height = screenHeight;
            window.setAttributes(lp);
        }

        // Repeated calls reuse a dialog that is already showing. The Activity test uses the
        // constructor's context, not the parameter.
        if (!dialog.isShowing()) {
            if (this.context instanceof Activity && !((Activity) this.context).isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Order matters: an existing file that reads as an archive is installed before any network
     * check, and an active download blocks a second one. On Wi-Fi the download starts at once. On
     * mobile data the callback waits for the dialog, and with neither network connected an error
     * toast is shown. For example, with the file already downloaded, the installer opens and
     * onFinished runs without any network use.
     */
    public void checkNetworkAndUpdate() {
        boolean is_installed = installApk(getUrl(), context);
        if (is_installed) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }

        if (downloading) {
            // Unlike startDownload, this shows no fallback text when the "downloading" string is
            // missing.
            int downloadingId = context.getResources().getIdentifier("downloading", "string", context.getPackageName());
            if (downloadingId != 0) {
                Toast.makeText(context, downloadingId, Toast.LENGTH_SHORT).show();
            }
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            startDownload(getUrl(), context);
            if (callback != null) {
                callback.onFinished();
            }
        } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
            showUpdateDialog(context);
        } else {
            int errorId = context.getResources().getIdentifier("network_error_retry", "string", context.getPackageName());
            Resources resources = context.getResources();
            String msg = (String) resources.getText(errorId);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    /**
     * Single notification that the update flow has ended, whether by install, download, dialog
     * choice or error.
     */
    public interface Callback {
        void onFinished();
    }
}
