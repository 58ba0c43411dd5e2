/*
 * Intercepts the launch of an app that GSUtil flags as an invalid split APK and shows a warning
 * dialog offering to download it or start it anyway. subscribe passes the request on immediately
 * unless the app is flagged and its per-package never-show preference is unset. In that case it
 * wraps observer and request in an ObserverNotifier runnable and hands it to the dialog. The
 * dialog's buttons, back key and dismiss listener share the outsideClicked field to tell which
 * path ran. The checkbox writes the same preference key that subscribe reads.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.ObserverNotifier;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * 是否为非法的爆炸包apk安装包
 */
public class SplitApkFunction implements Function {

    /**
     * Set true when the dialog is shown and cleared by either button or the back key. It is still
     * true at dismissal only when the dialog closed some other way, such as a touch outside.
     */
    private boolean outsideClicked = false;

    @Override
    public Object apply(Object p) throws Exception {
        // The raw Function signature means the input must be an Interceptor2.Request2, or the cast
        // throws.
        return createSplitCheck((Interceptor2.Request2) p);
    }

    public ObservableSource<Interceptor2.Request2> createSplitCheck(final Interceptor2.Request2 request) {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                GaltenorAppInfo appInfo = request.getAppInfo();
                if (GSUtil.isInvalidSplitApk(request.getActivity(), appInfo)) {
                    // The key is suffixed with the package name, so the never-show choice is kept
                    // per app in sp_total_info and defaults to false.
                    boolean neverShowSplitApkTip = SharedPrefsHelper.open(request.getActivity(),
                            "sp_total_info")
                            .getBoolean("sp_key_invalid_splits_apk_never_show_" + appInfo.getAppPackageName(),
                                    false);
                    if (!neverShowSplitApkTip) {
                        showInvalidSplitDialog(request.getActivity(), appInfo, new ObserverNotifier(observer, request));
                        // Returning here leaves the rest of the launch to the dialog, which runs
                        // the notifier only from its start-game paths.
                        return;
                    }
                }
                observer.onNext(request);
            }
        };
    }

    /**
     * 显示非法爆炸包提醒弹窗
     */
    private void showInvalidSplitDialog(final Context context, final GaltenorAppInfo info,
            final Runnable runnable) {
        outsideClicked = true;
        RegionSelectDialog dialog = new RegionSelectDialog(context,
                R.style.theme_dialog_no_title2);
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onNegative(int sender, Message msg, int which) {
                // Cleared so that a later dismiss does not run the notifier again after
                // startGameFromDialog has run it.
                outsideClicked = false;
                LogUtil2.d("SplitApkFunction", "negativeClick ");
                startGameFromDialog(context, info, runnable);
            }

            @Override
            public void onPositive(int sender, Message msg, int which) {
                outsideClicked = false;
                LogUtil2.d("SplitApkFunction", "positiveClick ");
                // The cleanup runs on the IO pool. It removes the app record, opens its detail
                // page, resets the native VPN flag and deletes its virtual SD directory. It also
                // marks tips for it, clears lastLaunch if that names this package, drops its
                // ignore entry, and removes the never-show key so the warning is shown again next
                // time.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        //删除游戏
                        AppRepository.getInstance(context).removeApp(info.getAppPackageName());
                        AppDetailActivity.start(context, info.getAppPackageName(), "mainPage");
                        GSUtil.setNativeVpnUnableStarted(context, info.getAppPackageName(),
                                false);
                        PlatSdk.removeVirtualSdDirForPkg(context, info.getAppPackageName());
                        SharedPrefsHelper last_app_and_count = SharedPrefsHelper.open(context,
                                "last_app_and_count");
                        last_app_and_count.putBoolean2(info.getAppPackageName() + ".give_tips", true);
                        // lastLaunch is cleared only when it names this package; other values are
                        // left alone.
                        if (last_app_and_count.getString("lastLaunch", "").equals(info.getAppPackageName())) {
                            last_app_and_count.putString3("lastLaunch", "");
                        }
                        ResponseData.removeIgnoreByPkg(context, info.getAppPackageName());
                        SharedPrefsHelper.open(context,
                                "sp_total_info").remove("sp_key_invalid_splits_apk_never_show_" + info.getAppPackageName());
                    }
                });

                // This path never runs the notifier, so the original launch does not proceed.
                BiEventClick biClick = new BiEventClick();
                biClick.current_page = "启动页";
                biClick.dialog_name = "鸿蒙系统导入游戏闪退弹窗提示";
                biClick.button_name = "立即下载";
                biClick.game_packagename = info.getAppPackageName();
                BiUploadHelper.getInstance().reportClick(biClick);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil2.d("SplitApkFunction", "onDismiss mOutsideClicked = " + outsideClicked);
                // Only a dismissal not preceded by a button or the back key starts the game; a
                // back-key dismissal drops the launch.
                if (outsideClicked) {
                    startGameFromDialog(context, info, runnable);
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    LogUtil2.d("SplitApkFunction", "KEYCODE_BACK ");
                    outsideClicked = false;
                }
                // Returning false leaves the back key to the dialog's default handling, so it
                // still closes the dialog after the flag is cleared.
                return false;
            }
        });
        dialog.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Tracker.onCheckedChanged(buttonView, isChecked);
                // Writes true or false under the same per-package key that subscribe reads, so
                // unticking the box restores the warning.
                SharedPrefsHelper.open(context, "sp_total_info")
                        .putBoolean2("sp_key_invalid_splits_apk_never_show_" + info.getAppPackageName(),
                                isChecked);
            }
        });
        // A freshly built dialog is not showing, so this block runs. It shows the dialog, fills in
        // the texts and both button labels, applies dark-theme colours and reports a dialog-show
        // event.
        if (!dialog.isShowing()) {
            String downloadBtnText = context.getString(R.string.download_immediately);
            String subStr = context.getString(R.string.hint);
            String message = context.getString(R.string.invalid_base_split_apk);
            String cancelTxt = context.getString(R.string.start_game);
            dialog.show();
            dialog.setCheckBoxVisible(true);
            dialog.setSubText(subStr);
            dialog.setMessage(message);
            dialog.updateDownloadButtons(true, downloadBtnText, cancelTxt);
            if (ThemeColors.isDarkTheme(context)) {
                dialog.setPositiveTextColor(ThemeColors.themeColor);
                dialog.setNegativeTextColor(Color.GRAY);
            }

            BiEventDialogShow biDialogShow = new BiEventDialogShow();
            biDialogShow.current_page = "启动页";
            biDialogShow.dialog_type = "弹窗";
            biDialogShow.dialog_name = "鸿蒙系统导入游戏闪退弹窗提示";
            biDialogShow.game_packagename = info.getAppPackageName();
            biDialogShow.set__items("game", info.appPackageName);
            BiUploadHelper.getInstance().reportDialogShowEvent(biDialogShow);
        }
    }

    private void startGameFromDialog(Context context, GaltenorAppInfo info, Runnable runnable) {
        // Runs the runnable passed from subscribe before reporting the start-game click; a null
        // runnable only skips that step.
        if (runnable != null) {
            runnable.run();
        }
        BiEventClick biClick = new BiEventClick();
        biClick.current_page = "启动页";
        biClick.dialog_name = "鸿蒙系统导入游戏闪退弹窗提示";
        biClick.button_name = "启动游戏";
        biClick.game_packagename = info.getAppPackageName();
        BiUploadHelper.getInstance().reportClick(biClick);
    }
}
