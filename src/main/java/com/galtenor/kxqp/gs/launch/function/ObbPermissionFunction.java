/*
 * Runs before an obb game launch to sort out storage and unknown-source install permissions for
 * the helper package, and for the host on Android 11 and up. An item counts as an obb game only if
 * it is a Request2 whose app extra has a server install position or cpu value matching the host's
 * bitness, and only if the helper package is installed. If the helper lacks storage permission, it
 * is launched with a permission request and the chain stops. Otherwise, on Android 11 and up,
 * either a dialog about the helper's unknown-source permission is shown or the host asks for
 * REQUEST_INSTALL_PACKAGES. The item moves on from the dialog's cancel button or from either
 * permission result.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.mibelor.permissions.core.PermissionRequest;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.download.SecondAppDetailRequest;
import com.galtenor.kxqp.gs.download.SingleAppDetailRequest;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * 启动 obb 游戏前检查辅包的存储权限，Android 11 及以上再申请安装未知来源应用权限
 */
public class ObbPermissionFunction<T> implements Function<T, ObservableSource<T>> {

    private final String tag = "Android11ObbPermission";

    /**
     * Serves as the Context for every check and as the host of the dialog and the settings screen.
     */
    private FragmentActivity activity;

    public ObbPermissionFunction(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public ObservableSource<T> apply(T t) throws Exception {
        return new ObservableSource<T>() {
            @Override
            public void subscribe(Observer<? super T> observer) {
                // With no activity nothing is emitted, so the launch chain does not continue.
                if (activity == null) {
                    return;
                }
                Context context = activity;
                boolean isDialog = false;
                boolean isObbGame = false;
                // Below API 23 the obb detection and the storage step are skipped, so isObbGame
                // stays false and the item is emitted at the end.
                if (Build.VERSION.SDK_INT >= 23) {
                    LogUtil2.d(tag, "apply " + t);
                    if (t instanceof Request2) {
                        AppExtraBean bean = ((Request2)t).getAppExtra();
                        if (bean != null) {
                            //安装环境位和启动方式位
                            boolean is64Bit = ArchCompatManager.getInstance(context).is64Bit();
                            final int cpu = bean.getCpu();
                            int serverPos = bean.getServerControlInstallPosition();
                            LogUtil2.d(tag, "apply getPositionFlag = " + bean.getPositionFlag() + ", INSTALL_32_POSITION = 0, serverPos = " + serverPos + ", INSTALLFORCE32 = 1, cpu = " + cpu);
                            // Example: a 64-bit host with serverPos 1, or a 32-bit host with
                            // serverPos 2, marks the game as obb. Any other serverPos falls
                            // through to the cpu check, which uses the same pairing.
                            if ((is64Bit && serverPos == 1)
                                    || (!is64Bit && serverPos == 2)) {
                                isObbGame = true;
                            }

                            if (!isObbGame) {
                                if ((is64Bit && cpu == 1) || (!is64Bit && cpu == 2)) {
                                    isObbGame = true;
                                }
                            }
                            if (isObbGame) {
                                // True only on a 32-bit host.
                                isDialog = !is64Bit;
                                // The match holds only if the helper package from
                                // getReplacementPackageName is installed; a null PackageInfo or
                                // any exception clears the flag, so no helper step runs.
                                try {
                                    String replacePackage = GamePluginUtils.getReplacementPackageName(context);
                                    PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(replacePackage, 0);
                                    if (packageInfo == null) {
                                        isObbGame = false;
                                    }
                                } catch (Exception e) {
                                    isObbGame = false;
                                }
                            }
                        }
                    }
                    if (isObbGame) {
                        // The helper's own storage permission is checked, not the host's.
                        boolean readExternalStorage = PlatSdkHelper.checkPermissionOfAssistance(context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        LogUtil2.d(tag, "apply assistant readExternalStorage = " + readExternalStorage);
                        if (!readExternalStorage) {
                            // Stays false if the launch intent is null or starting the helper
                            // throws; the code then falls through to the Android 11 step below
                            // instead of returning.
                            boolean hasStartedAssist = false;
                            try {
                                String packageName = GamePluginUtils.getReplacementPackageName(context);
                                Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(packageName);
                                if (launchIntentForPackage != null) {
                                    boolean hasInstallUnknownSrc = true;
                                    // Below Android 11 the unknown-source check counts as granted,
                                    // so the helper is always asked for storage permission
                                    // directly.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        hasInstallUnknownSrc = PlatSdkHelper.checkPermissionOfAssistance(context,
                                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    }
                                    // This report flag in sp_config is set whenever a helper
                                    // launch intent is found.
                                    SharedPrefsHelper.open(context, "sp_config")
                                            .putBoolean2("sp_key_need_report_assistant_storage_permission_status", true);
                                    //已有安装未知来源应用权限时，让辅包直接申请存储权限
                                    if (hasInstallUnknownSrc) {
                                        Bundle bundle = new Bundle();
                                        bundle.putStringArray("permissions", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                        // The permission array is wrapped in a Bundle and passed
                                        // under the extra key request.
                                        launchIntentForPackage.putExtra("request", bundle);
                                    } else {
                                        // Without the unknown-source permission, no request extra
                                        // is added; a second report flag is set and a dialog-show
                                        // event is uploaded before the helper starts.
                                        SharedPrefsHelper.open(context, "sp_config")
                                                .putBoolean2("sp_key_need_report_assistant_install_unknown_source_app_permission_status", true);
                                        String archStr;
                                        // The label names the opposite bitness to the host: a
                                        // 64-bit host reports the 32-bit helper.
                                        if (ArchCompatManager.getInstance(context).is64Bit()) {
                                            archStr = "(32位辅包)";
                                        } else {
                                            archStr = "(64位辅包)";
                                        }
                                        String packageName1 = "";
                                        GaltenorAppInfo appInfo = null;
                                        if (t instanceof Request2) {
                                            appInfo = ((Request2)t).getAppInfo();
                                            if (appInfo != null) {
                                                packageName1 = appInfo.getAppPackageName();
                                            }
                                        }
                                        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                                        biEventDialogShow.current_page = "启动页";
                                        biEventDialogShow.dialog_type = "弹窗";
                                        biEventDialogShow.dialog_name = "安装未知来源应用权限(obb)弹窗" + archStr;
                                        biEventDialogShow.game_packagename = packageName1;
                                        if (appInfo != null) {
                                            biEventDialogShow.set__items("game", appInfo.appPackageName);
                                        }
                                        BiUploadHelper.getInstance().uploadEvent(biEventDialogShow);
                                    }
                                    context.startActivity(launchIntentForPackage);
                                    hasStartedAssist = true;
                                }
                            } catch (Exception e) {
                                Log.e(tag, "subscribe: " + e);
                                e.printStackTrace();
                            }
                            // Once the helper has started, this subscription ends without
                            // emitting, so the launch chain stops here.
                            if (hasStartedAssist) {
                                Log.d(tag, "requesting assistant WRITE_EXTERNAL_STORAGE");
                                return;
                            }
                        }
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // The dialog appears only for an obb game on Android 11 and up whose helper
                    // lacks unknown-source permission and whose user has not set
                    // do_not_show_again.
                    if (isObbGame
                            && !PlatSdkHelper.checkPermissionOfAssistance(context, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                            && !context.getSharedPreferences("assistant_app_obb_permission_dialog", Context.MODE_PRIVATE)
                            .getBoolean("do_not_show_again", false)) {
                        showAssistantDialog(context, isDialog, observer, t);
                        return;
                    } else {
                        // Every other Android 11+ case, including non-obb games and items that are
                        // not Request2, asks the host for REQUEST_INSTALL_PACKAGES; granted or
                        // denied, the item is emitted, so the answer never blocks the launch.
                        PermissionRequest.create(context)
                                .addPermission(context.getString(R.string.authority_unknown_app), context.getString(R.string.install_unknown_apps_permission_launch_obb),
                                        Manifest.permission.REQUEST_INSTALL_PACKAGES)
                                .request(new PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        observer.onNext(t);
                                    }

                                    @Override
                                    public void onDenied() {
                                        observer.onNext(t);
                                    }
                                });
                    }
                } else {
                    // Below Android 11 the item is emitted directly whenever the storage step did
                    // not start the helper.
                    observer.onNext(t);
                }
            }
        };
    }

    /**
     * Shows the Android 11 prompt to open the helper's unknown-source settings and uploads show
     * and click events. The package name for the events comes from a Request2,
     * SingleAppDetailRequest or SecondAppDetailRequest and stays empty for other types. Cancel
     * dismisses the dialog and emits t. The confirm button opens the helper's settings screen and
     * dismisses without emitting, so the chain stops there.
     */
    private void showAssistantDialog(Context context, boolean isDialog, Observer<? super T> observer, T t) {
        String archStr;
        String packageName1 = "";
        GaltenorAppInfo appInfo = null;
        if (t instanceof Request2) {
            appInfo = ((Request2)t).getAppInfo();
            if (appInfo != null) {
                packageName1 = appInfo.getAppPackageName();
            }
        } else if (t instanceof SingleAppDetailRequest) {
            appInfo = ((SingleAppDetailRequest)t).getAppInfo();
            if (appInfo != null) {
                packageName1 = appInfo.getAppPackageName();
            }
        } else if (t instanceof SecondAppDetailRequest) {
            appInfo = ((SecondAppDetailRequest)t).getAppInfo();
            if (appInfo != null) {
                packageName1 = appInfo.getAppPackageName();
            }
        }
        final String packageName = packageName1;
        View customView = LayoutInflater.from(context).inflate(R.layout.common_checkbox_textview, null, false);
        final SharedPreferences prefs = context.getSharedPreferences("assistant_app_obb_permission_dialog", Context.MODE_PRIVATE);
        boolean doNotShowAgain = prefs.getBoolean("do_not_show_again", false);

        // The description text and checkbox are hidden, but the checkbox still starts from
        // do_not_show_again and writes any change back; subscribe reads that same preference to
        // skip this dialog.
        customView.findViewById(R.id.tv_descripte).setVisibility(View.GONE);
        CheckBox checkbox = customView.findViewById(R.id.checkbox);
        checkbox.setVisibility(View.GONE);
        checkbox.setChecked(doNotShowAgain);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Tracker.onCheckedChanged(buttonView, isChecked);
                prefs.edit().putBoolean("do_not_show_again", isChecked).apply();
            }
        });
        // Uses the same opposite-bitness label as subscribe.
        if (ArchCompatManager.getInstance(context).is64Bit()) {
            archStr = "(32位辅包)";
        } else {
            archStr = "(64位辅包)";
        }
        final String archStr2 = archStr;
        new ContainerDialog.Builder()
                .setTitle("提示")
                .setCustomView(customView)
                .setMessage(String.format(context.getString(R.string.install_unknown_apps_permission_assist)
                        , (isDialog ? context.getString(R.string.app_name64) : context.getString(R.string.app_name32))))
                .setLeftText("取消")
                .setRightText("去开启")
                .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                        // Cancel lets the launch go on without the helper gaining the permission.
                        observer.onNext(t);
                        BiEventClick biEventClick = new BiEventClick();
                        biEventClick.current_page = "启动页";
                        biEventClick.dialog_name = "安装未知来源应用权限(obb)弹窗" + archStr2;
                        biEventClick.button_name = "取消";
                        biEventClick.game_packagename = packageName;
                        BiUploadHelper.getInstance().uploadEvent(biEventClick);
                    }
                })
                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        // Uses the activity field rather than the context parameter; when called
                        // from subscribe they are the same object.
                        String replacement = GamePluginUtils.getReplacementPackageName(activity); 
                        SharedPrefsHelper.open(context, "sp_config")
                                .putBoolean2("sp_key_need_report_assistant_install_unknown_source_app_permission_status", true);
                        Uri uri = Uri.parse("package:" +
                                replacement);

                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                        // NEW_TASK is set on the settings intent, and the dialog is dismissed
                        // after the screen is started.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);

                        dialog.dismiss();
                        BiEventClick biEventClick = new BiEventClick();
                        biEventClick.current_page = "启动页";
                        biEventClick.dialog_name = "安装未知来源应用权限(obb)弹窗" + archStr2;
                        biEventClick.button_name = "去开启";
                        biEventClick.game_packagename = packageName;
                        BiUploadHelper.getInstance().uploadEvent(biEventClick);
                    }
                }).build().show(activity.getSupportFragmentManager(), "ObbPermissionDialog");

        // The show event is uploaded right after show() is called, not when the dialog is actually
        // drawn.
        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.current_page = "启动页";
        biEventDialogShow.dialog_type = "弹窗";
        biEventDialogShow.dialog_name = "安装未知来源应用权限(obb)弹窗" + archStr2;
        biEventDialogShow.game_packagename = packageName;
        if (appInfo != null) {
            biEventDialogShow.set__items("game", appInfo.appPackageName);
        }
        BiUploadHelper.getInstance().uploadEvent(biEventDialogShow);
    }
}
