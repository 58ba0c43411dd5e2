/*
 * Decides whether a game launch must first get Android's all-files-access (manage external
 * storage) permission, and asks for it when needed. The need depends on a stored statistics
 * version, one hard-coded package and the game type's VM flags. The grant is then checked either
 * for the host app itself or for the assistant space, depending on PlatSdkHelper and the plugin
 * config. When no request is needed, the request passes on at once. Otherwise it passes on from
 * the system permission callback, or, in the assistant case, a dialog sends the user to the
 * settings.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.mibelor.storage.ManageStorageHelper;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.ObbSavePositionControlHelper;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * 是否需要用户授予管理外部存储权限
 */
public class ManageExternalStorageFunction implements Function<Request2, ObservableSource<Request2>> {
    private final String logTag = "ManageExternalStorage";
    /**
     * Set once by the constructor and used as the context for every check and for the dialog's
     * fragment manager; when it is null, subscribe logs and returns.
     */
    private FragmentActivity activity;

    public ManageExternalStorageFunction(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public ObservableSource<Request2> apply(Request2 request2) throws Exception {
        return checkManageExternalStorage(request2);
    }

    public ObservableSource<Request2> checkManageExternalStorage(Request2 request) throws Exception {
        return new ObservableSource<Request2>() {
            @Override
            public void subscribe(Observer<? super Request2> observer) {
                if (activity == null) {
                    Log.e(logTag, "subscribe mActivity is null request = " + request);
                    return;
                }
                final FragmentActivity context = activity;
                boolean needPermission = false;
                boolean needRequest = false;
                // Read from the "hello" prefs with 0 as the default, so a missing value also
                // enables the check below; for example, 9169 skips the check and needPermission
                // stays false.
                int statisticsVersion = SharedPrefsHelper.open(context, "hello").getInt("statistics_version", 0);
                boolean checkStatisticsVersion = statisticsVersion == 0 || statisticsVersion >= 9170;
                boolean isAssist = false;
                GaltenorAppInfo appInfo = request.getAppInfo();
                if (checkStatisticsVersion) {
                    // The labeled block lets each break with skip the remaining checks while
                    // keeping whatever needPermission holds at that point.
                    with:
                    {
                        if (appInfo != null && TextUtils.equals(appInfo.getAppPackageName(), "com.hotplaygames.gt")) {
                            needPermission = true;
                            break with;
                        }
                        // With no app info, needPermission stays false, so appInfo is non-null
                        // wherever needPermission is true below.
                        if (appInfo == null) {
                            break with;
                        }
                        GameType gameType = GameTypeHelper.getGameTypesCopy().get(appInfo.getAppPackageName());
                        int ext = 0;
                        long transmitVmType = 0;
                        // The game type's own transmitvm value counts only when ext has bit 0x1000
                        // set; otherwise transmitVmType starts at 0.
                        if (gameType != null && gameType.getExt() != null) {
                            ext = gameType.getExt();
                            if ((ext & 0x1000) == 0x1000
                                    && gameType.getTransmitvm() != null) {
                                transmitVmType = gameType.getTransmitvm();
                            }
                        }

                        if (!ObbSavePositionControlHelper.isNativeObbDirEnabled()) {
                            // 0x80000100000 sets both bit 20 (0x100000) and bit 43
                            // (0x80000000000), so when the native OBB directory is disabled the
                            // test below is always true.
                            transmitVmType |= 0x80000100000L;
                        }
                        // Either flag alone is enough; for example, a transmitvm of 0x100000 with
                        // the native OBB directory enabled gives true, while 0 gives false.
                        boolean transmitvmNeedPermission = ((transmitVmType & 0x100000) == 1L << 20 || (transmitVmType & 0x80000000000L) == 1L << 43);
                        needPermission = transmitvmNeedPermission;
                        LogUtil2.d(logTag, "subscribe vm flag needPermission = " + needPermission + ", transmitVmType = " + Long.toHexString(transmitVmType));
                    }
                }
                Log.d(logTag, "subscribe needPermission = " + needPermission + ", statisticsVersion = " + statisticsVersion + ", appExtra = " + request.getAppExtra());
                if (needPermission) {
                    boolean needCross = PlatSdkHelper.needPluginInAssistant(context, appInfo.getAppPackageName());
                    // Same as needCross && GamePluginUtils.isConfigEnabled(context): the assistant
                    // path is taken only when both are true.
                    isAssist = needCross ? GamePluginUtils.isConfigEnabled(context) : needCross;
                    if (!isAssist) {
                        //本尊
                        needRequest = ManageStorageHelper.needRequestPermission(context);
                    } else {
                        //辅助
                        //确定是否有管理外部存储权限
                        boolean result = PlatSdkHelper.checkPermissionOfAssistance(context, Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        //没有权限就需要申请
                        needRequest = !result;
                    }
                    LogUtil2.d(logTag, "subscribe needRequest = " + needRequest + ", inAssist = " + isAssist);
                }
                boolean finalIsAssist = isAssist;
                // needRequest stays false whenever needPermission is false, so those launches pass
                // straight through.
                if (!needRequest) {
                    observer.onNext(request);
                } else {
                    LogUtil2.d(logTag, "subscribe manage external storage permission");
                    if (finalIsAssist) {
                        showManageStorageDialog(context, observer, request);
                    } else {
                        // Only onGranted is handled, so the request continues only after a grant
                        // is reported.
                        PermissionHelper.requestManageExternalStorage(context, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                observer.onNext(request);
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Builds the assistant-case dialog from the shared checkbox layout with its description and
     * checkbox hidden, so only the formatted HTML message is visible.
     */
    private void showManageStorageDialog(Context mActivity, Observer<? super Request2> observer, Request2 request2) {
        //判断宿主是32位还是64位
        boolean is64Bit = ArchCompatManager.getInstance(mActivity).is64Bit();
        //没授予权限，模拟管理文件弹窗，提示去开启权限
        int appNameRes = is64Bit ? R.string.app_name32 : R.string.app_name64;

        View view = LayoutInflater.from(mActivity).inflate(R.layout.common_checkbox_textview, null, false);
        View tvDescripte = view.findViewById(R.id.tv_descripte);
        tvDescripte.setVisibility(View.GONE);
        CheckBox cbShow = view.findViewById(R.id.checkbox);
        cbShow.setVisibility(View.GONE);
        final Context mContext = mActivity;
        String formatMessage = String.format(mContext.getString(R.string.manage_external_storage_permission_access_message), mContext.getString(appNameRes));

        // The dialog is shown through the activity field's fragment manager, not through the
        // Context parameter.
        new ContainerDialog.Builder()
                .setTitle("提示")
                .setCustomView(view)
                .setHtmlMessage(formatMessage)
                .setRightText("去开启")
                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        try {
                            // Requests the permission for the target that GamePluginUtils names;
                            // on this path the stream is advanced only in the catch below.
                            boolean requesting = ManageStorageHelper.requestPermission(mContext, GamePluginUtils.getRequestTarget(mContext));
                            LogUtil2.d(logTag, "subscribe requesting = " + requesting + ", isAssist = " + true);
                        } catch (Exception e) {
                            Log.e(logTag, "subscribe requestManageExternalStoragePermission:exception:" + e.getMessage());
                            e.printStackTrace();
                            // If the request throws, the request is passed on so the launch goes
                            // ahead.
                            observer.onNext(request2);
                        }
                        dialog.dismiss();
                    }
                })
                .build()
                .show(activity.getSupportFragmentManager(), "ManageExternalStoragePermissionDialog");
    }
}
