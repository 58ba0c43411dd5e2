/*
 * Takes an APK file URI, resolves the package it contains and starts installing it, either through
 * PlatSdkHelper for files in the assistant or through the system installer. The package name is
 * registered with AppInstallManager before installation starts, and an observer watches for that
 * package being added or replaced. Either that broadcast or RESULT_OK from the installer opens
 * MainActivity and finishes this activity; any other installer result just finishes it.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.AppInstallManager;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.zero.support.core.AppContext;
import com.zero.support.core.observable.Observer;
import com.zero.support.core.observable.PackageIntents;

import java.io.File;

import org.apache.http.util.TextUtils;

/**
 * <p>Summary:用于接收安装请求 </p>
 *
 */
public class InstallActivity extends Activity {
    /**
     * Holds the package name returned by getApkPackageName, not a file path; empty or null means
     * the APK could not be resolved.
     */
    private String apkPath;

    private final Observer<Intent> packageListener = new Observer<Intent>() {
        @Override
        public void onChanged(Intent lifecycle) {
            Uri data = lifecycle.getData();
            if (data == null) {
                return;
            }
            if (PackageIntents.isPackageAdded(lifecycle) || PackageIntents.isPackageReplaced(lifecycle)) {
                // Package broadcasts carry a URI of the form package:<name>, so removing the
                // scheme prefix leaves the package name.
                String packageName = data.toString().replace("package:", "");
                PackageManagerHelper.getInstance(getApplicationContext()).forceReadNativeAppInfo(packageName);
                // Only the package this activity registered triggers navigation, and isFinishing
                // stops a second launch once onActivityResult has already launched and finished.
                if (AppInstallManager.getInstance().isInstallingPackage(packageName)) {
                    if (!isFinishing()) {
                        launchMain();
                    }
                }
            }
        }
    };

    public static Intent createIntent(String apk) {
        Intent intent = new Intent(AppContext.getApplication(), InstallActivity.class);
        intent.setData(Uri.fromFile(new File(apk)));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data == null) {
            return;
        }

        // A failure while reading the APK is logged and leaves apkPath null, which the check below
        // turns into finish().
        try {
            String path = data.getPath();
            apkPath = PlatSdkHelper.getApkPackageName(this, path);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (TextUtils.isEmpty(apkPath)) {
            finish();
            return;
        }

        // Registered before startInstall, so a package broadcast that arrives right after
        // installation is already observed.
        AppInstallManager.getInstance().setInstallingPackage(apkPath);
        AppInstallManager.getInstance().getPackageObservable().observe(packageListener);

        startInstall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInstallManager.getInstance().getPackageObservable().removeObserver(packageListener);
    }

    private void startInstall() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        String path = data.getPath();
        // API 28 is passed to the helper's target-SDK check. When both checks hold, the helper
        // installs the APK and this activity does not start the system installer.
        if (PlatSdkHelper.isPathInAssistant(this, path) && PlatSdkHelper.needCompatibleWithTargetSdkOfAssistantApp(this, Build.VERSION_CODES.P)) {
            Log.d("InstallActivity", "requestIntent: assistant path = " + path);
            PlatSdkHelper.installApkToLocalInAssistant(this, path, apkPath, "");
        } else {
            File file = new File(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
            } else {
                data = Uri.fromFile(file);
            }

            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setData(data);

            // Request code 100 is the value onActivityResult matches; startIntentSenderForResult
            // delivers the installer's result there.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                startIntentSenderForResult(pendingIntent.getIntentSender(), 100, null, 0, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==100) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                launchMain();
            } else {
                finish();
            }
        }
    }

    private void launchMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and drops the activities above
        // it instead of stacking a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
