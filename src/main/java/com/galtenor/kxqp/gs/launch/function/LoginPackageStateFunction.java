/*
 * Imports into the game library the shared apps that GameUtil reports for the launching package,
 * before the launch request moves on. A listed package that is already in the library is not
 * installed again; in one case GameUtil.addWechatApp is called for it instead. Other packages are
 * installed with a VM type and disabled when the install returns 1. This covers packages that need
 * no assistant, and packages that do need it when the assistant is ready. A package that needs the
 * assistant while it is not ready ends the loop and hands control to a guide dialog, whose
 * callbacks signal the observer; otherwise the observer receives the request after the loop.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.google.gson.Gson;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * @Description: 登录包状态
 */
public class LoginPackageStateFunction implements Function<Request2, ObservableSource<Request2>> {

    @Override
    public ObservableSource<Request2> apply(Request2 request2) throws Exception {
        // Builds a new source for each request; nothing is imported until the returned source is
        // subscribed.
        return importGames(request2);
    }

    public ObservableSource<Request2> importGames(Request2 request2) throws Exception {
        return new ObservableSource<Request2>() {
            @Override
            public void subscribe(Observer<? super Request2> observer) {
                request2.getAppExtra();
                Activity mActivity = request2.getActivity();
                LaunchViewModel viewModel = request2.getViewModel();
                String pkg = request2.getAppInfo().appPackageName;
                String path = request2.getAppInfo().path;
                // Bit 18 is added below only for a package that needs the assistant. This base
                // value itself is not changed, so later packages are installed without that bit.
                int transmitVmType = 0x80010002;
                // The list depends on both the launching package and its path; with an empty list
                // the loop does nothing and the request passes straight on.
                List<String> needImportGamesPkg = GameUtil.getIntance().getInstalledShareApps(mActivity, pkg, path);
                Log.d("LoginPackageStateFunction", "need import game is " + new Gson().toJson(needImportGamesPkg));
                GameLibManager libManager = GameLibManager.getInstance();
                //判断微信游戏是否已经安装,避免重复安装
                GaltenorAppInfo wechatAppInfo = AppRepository.getInstance(mActivity).getAppByPackage("com.tencent.mm");
                for (String packageName : needImportGamesPkg) {
                    // True only for the one pairing of launching package and listed package shown
                    // here, and only while the repository has no record of the package that
                    // isWechatPackage matches.
                    boolean connectWechat = wechatAppInfo == null
                            && "com.levelinfinite.apexlegendsmobile".equals(pkg)
                            && "com.tencent.mm".equals(packageName);
                    // A non-null result means the package is already in the library, so it is not
                    // installed again; the only work left is the connectWechat case.
                    if (libManager.getAppInfo(0, packageName, 0) != null) {
                        if (connectWechat) {
                            GameUtil.getIntance().addWechatApp();
                        }
                    } else if (!needAssistant(mActivity, packageName)) {
                        // Because of the short-circuit, the package that isWechatPackage matches
                        // is never passed to installApp and so is never disabled here.
                        if (!isWechatPackage(packageName) && libManager.installApp(0, packageName, transmitVmType) == 1) {
                            //不是微信包且导入结果为1时禁用游戏
                            ProcessManager.getInstance().disableApp(packageName);
                        }
                    } else {
                        Log.d("LoginPackageStateFunction", "need Assistant " + packageName);
                        // Setting bit 18 turns 0x80010002 into 0x80050002; the result is used only
                        // for this package.
                        int assistantVmType = transmitVmType | 1 << 18;
                        if (AssistantAppManager.getInstance(mActivity).isAssistantReady()) {
                            if (!isWechatPackage(packageName) && libManager.installApp(0, packageName, assistantVmType) == 1) {
                                //不是微信包且导入结果为1时禁用游戏
                                ProcessManager.getInstance().disableApp(packageName);
                            }
                        } else {
                            // The dialog is shown only when both the package name and an installed
                            // APK path are non-empty; the return below ends subscribe in either
                            // case.
                            Bundle params = new Bundle();
                            String installedApkPath = GameUtil.getIntance().getInstalledApkPathCompat(mActivity, packageName);
                            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(installedApkPath)) {
                                params.putString("pkg", packageName);
                                params.putString("path", installedApkPath);
                                if (!StringUtils.isEmpty(request2.getAppInfo().fromPage)) {
                                    params.putString("page", request2.getAppInfo().fromPage);
                                }

                                // Both listeners act the same way: choice 2 lets the request
                                // continue, and any other value completes the stream without
                                // emitting, so the launch stops.
                                viewModel.showGuideInstallDialog(params, new CheckApkCpuFunction.ChooseListener() {
                                    @Override
                                    public void onChoose(int choice) {
                                        if (choice == 2) {
                                            //开始安装
                                            observer.onNext(request2);
                                        } else {
                                            observer.onComplete();
                                        }
                                    }
                                }, new CheckApkCpuFunction.ChooseListener() {
                                    @Override
                                    public void onChoose(int choice) {
                                        if (choice == 2) {
                                            //开始安装
                                            observer.onNext(request2);
                                        } else {
                                            observer.onComplete();
                                        }
                                    }
                                }, request2.getAppInfo());
                            }
                            // Leaving here ends the loop, so later packages in the list are not
                            // handled in this pass and the final onNext is not reached.
                            return;
                        }
                    }
                }

                // Reached only when no package sent control to the guide dialog.
                observer.onNext(request2);
            }
        };
    }


    /**
     * 是否需要辅助空间
     */
    public boolean needAssistant(Context context, String pkg) {
        // Returns what GameUtil.isInstallableByChannel reports for the package with 0 as its last
        // argument; true sends the package down the assistant branch.
        return GameUtil.getIntance().isInstallableByChannel(context, pkg, 0);
    }

    /**
     * Exact, case-sensitive comparison against a single package name.
     */
    public boolean isWechatPackage(String pkg) {
        if (pkg.equals("com.tencent.mm")) {
            return true;
        }
        return false;
    }
}
