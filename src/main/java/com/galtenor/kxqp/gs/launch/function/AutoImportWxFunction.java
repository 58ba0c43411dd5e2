/*
 * Works as one step of an RxJava launch chain: it decides whether a game can go on to start right
 * away or must first get a dialog offering to import the com.tencent.mm package. The request goes
 * straight on when the app repository already holds that package, when the game is flagged to skip
 * the check, or when the game's share-app list does not name that package. Otherwise the game
 * package is added to a comma-joined "sp_had_import_wx_pkg" preference, so the dialog appears at
 * most once per game, and the dialog is shown. When that dialog is dismissed, the step either
 * hands off to the view model's master dialog or installs the package through GameLibManager, and
 * then emits the request. onNext lets the launch continue and onComplete ends it without starting
 * the game.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.gs.abhelper.AbTestCnHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.google.gson.Gson;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;

/**
 * @Description 判断应用商店中是否存在微信，以及判断游戏是否需要导入微信
 */
public class AutoImportWxFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request2) throws Exception {
        // Nothing runs here; every check, preference write and dialog happens only when the
        // returned source is subscribed, and again on each subscription.
        return createObservable(request2);
    }

    public ObservableSource<Interceptor2.Request2> createObservable(Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                request.getAppExtra();
                Context context = request.getActivity();
                LaunchViewModel model = request.getViewModel();
                String gamePkg = request.getAppInfo().appPackageName;
                String appPath = request.getAppInfo().path;
                // For a path PathUtil reports as an APK directory, the base.apk inside it is what
                // getInstalledShareApps inspects later.
                if (PathUtil.isApkDirectory(context, appPath)) {
                    appPath += File.separator + "base.apk";
                }
                // A one-element array lets the dismiss listener OR a bit into the value before it
                // reaches installApp; when that bit is not added, the initial value is passed
                // unchanged.
                final int[] flag = {-2147418110};
                final GameLibManager gameLibManager = GameLibManager.getInstance();

                // 满足条件的游戏跳过wx检测
                boolean ignoreCheckWx = false;
                Integer ext = GameTypeHelper.getOrCreateGameType(gamePkg).getExt();
                // Because && binds tighter than ||, the game skips the check if ext has bit
                // 0x40000000, or if it is a special A/B package whose run type is not allowed; a
                // null ext never skips, even when the A/B conditions hold.
                if (ext != null && ((ext & 0x40000000) == 0x40000000
                        || AbTestCnHelper.INSTANCE.isSpecialPkgEnabled(gamePkg)
                        && !AbTestCnHelper.INSTANCE.isRunTypeAllowed(GameTypeHelper.getOrCreateGameType(gamePkg)))) {
                    ignoreCheckWx = true;
                }
                // This lookup comes before ignoreCheckWx is consulted, so the skip flag only
                // matters when the package is absent from the repository.
                GaltenorAppInfo weixin = AppRepository.getInstance(context).getAppByPackage("com.tencent.mm");
                Log.d("AutoImportWxFunction", "subscribe:weixin!= null " + " " + (weixin != null) + " ignoreCheckWx " + ignoreCheckWx);
                // 1.应用商店已存在微信导入，直接启动
                if (weixin != null) {
                    observer.onNext(request);
                } else {
                    // 跳过微信检测的游戏直接启动
                    if (ignoreCheckWx) {
                        observer.onNext(request);
                        return;
                    }
                    // An empty list means the game needs no import, so the request continues at
                    // the final else.
                    List<String> gameNeedImportPkgList = GameUtil.getIntance().getInstalledShareApps(context, gamePkg, appPath);
                    Log.d("AutoImportWxFunction", "need import game is " + new Gson().toJson(gameNeedImportPkgList));
                    // 2.需要导入微信
                    if (gameNeedImportPkgList.size() > 0) {
                        boolean showImportWxDialog = false;
                        for (String pkg : gameNeedImportPkgList) {
                            if (pkg.equals("com.tencent.mm")) {
                                // 集合拼接 包名1,包名2,包名3
                                String readImportPkgName = SharedPrefsHelper.open(request.getActivity(), "sp_config").getString("sp_had_import_wx_pkg", "");
                                //a.将本次包名插入到记录末尾
                                Log.d("AutoImportWxFunction", "had show pkgList" + readImportPkgName);
                                // On the first record the stored value becomes just the package,
                                // e.g. "" becomes "com.a".
                                if (StringUtils.isEmpty(readImportPkgName)) {
                                    // a1.将包名直接放进取
                                    readImportPkgName = readImportPkgName + gamePkg;
                                    SharedPrefsHelper.open(request.getActivity(), "sp_config").putString3("sp_had_import_wx_pkg", readImportPkgName);
                                } else {
                                    //  a2.记录中存在此包名直接跳出
                                    if (("," + readImportPkgName + ",").contains("," + gamePkg + ",")) {
                                        observer.onNext(request);
                                        return;
                                    }
                                    // b3.记录中不存在此包名
                                    readImportPkgName = readImportPkgName + "," + gamePkg;
                                    SharedPrefsHelper.open(request.getActivity(), "sp_config").putString3("sp_had_import_wx_pkg", readImportPkgName);
                                }
                                // The context must be a FragmentActivity for this cast. The launch
                                // waits here until the dialog is dismissed, and the listener alone
                                // decides whether onNext or onComplete follows.
                                DialogUtil.showImportWechatDialog((FragmentActivity) context, request.getAppInfo(), new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (shouldImportGame(context, pkg)) {
                                            Log.d("AutoImportWxFunction", "need Assistant " + pkg);
                                            // The bit is added before both paths, but only
                                            // installApp below reads it.
                                            flag[0] |= 0x40000;
                                            // 需要导入大师，弹出大师的导入dialog
                                            if (!AssistantAppManager.getInstance(context).isAssistantReady()) {
                                                Bundle bundle = new Bundle();
                                                String installedApkPath = GameUtil.getIntance().getInstalledApkPathCompat(context, pkg);
                                                // If no installed APK path is found, the launch
                                                // continues without the master dialog.
                                                if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(installedApkPath)) {
                                                    bundle.putString("pkg", pkg);
                                                    bundle.putString("path", installedApkPath);
                                                    if (!StringUtils.isEmpty(request.getAppInfo().fromPage)) {
                                                        bundle.putString("page", request.getAppInfo().fromPage);
                                                    }
                                                    model.showMasterDialog(bundle, new CheckApkCpuFunction.ChooseListener() {
                                                        @Override
                                                        public void onChoose(int choose) {
                                                            // Only choice 2 continues the launch; any other
                                                            // value ends the chain without starting the game.
                                                            if (choose == 2) {
                                                                observer.onNext(request);
                                                            } else {
                                                                observer.onComplete();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    observer.onNext(request);
                                                }
                                                return;
                                            }
                                            // A result of 1 disables the package's process and
                                            // registers it with GameUtil. Any other result still
                                            // lets the launch continue.
                                            if (gameLibManager.installApp(0, pkg, flag[0]) == 1) {
                                                ProcessManager.getInstance().disableApp(pkg);
                                                GameUtil.getIntance().addWechatApp();
                                            }
                                            observer.onNext(request);
                                        } else {
                                            // This path passes the flag without the extra bit.
                                            if (gameLibManager.installApp(0, pkg, flag[0]) == 1) {
                                                ProcessManager.getInstance().disableApp(pkg);
                                                GameUtil.getIntance().addWechatApp();
                                            }
                                            observer.onNext(request);
                                        }
                                        dialog.dismiss();
                                        // This click event is reported on every dismissal that
                                        // reaches this point, however the dialog was closed.
                                        BiEventClick event = new BiEventClick();
                                        event.dialog_name = "游戏登录提示弹窗";
                                        event.button_name = "立即导入按钮";
                                        BiUploadHelper.getInstance().reportClick(event);
                                    }
                                });
                                // 调起导入
                                showImportWxDialog = true;
                            }
                        }
                        // 当不需要导入微信弹窗时直接进入
                        if (!showImportWxDialog) {
                            observer.onNext(request);
                        }
                        // 3.不需要导入微信
                    } else {
                        observer.onNext(request);
                    }
                }
            }
        };
    }

    /**
     * 是否允许导入
     */
    public boolean shouldImportGame(Context context, String gamePkg) {
        // GameUtil is asked with a fixed 0 argument; a true result routes the dismiss handler
        // through the assistant branch.
        return GameUtil.getIntance().isInstallableByChannel(context,
                gamePkg, 0);
    }

}
