/*
 * Launch-chain step that warns when apps listed as incompatible with the game are installed. The
 * comma-separated package list from GameAttributesHelper is resolved on an IO thread into a joined
 * string of installed app labels. Back on the main thread, a non-empty result shows a dialog whose
 * confirm button passes a rebuilt copy of the request on, and an empty result passes a rebuilt
 * copy on at once. A failure inside the resolving helper is caught and treated as no conflict. An
 * error that does reach the subscriber is only logged and stops the request.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.ui.search.dialog.CustomDialog;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * describe: 检查当前游戏是否和已安装的其他应用不兼容
 **/
public class CompatibleCheckFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request) throws Exception {
        LogUtil2.i("CompatibleCheckFunction", "CompatibleCheckFunction/apply() called with: thread = 【"
                + Thread.currentThread() + "】, request = 【" + request + "】");

        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                checkIncompatible(request, observer);
            }
        };
    }

    public void checkIncompatible(Interceptor2.Request2 request, Observer<? super Interceptor2.Request2> observer) {
        GaltenorAppInfo info = request.getAppInfo();
        // The list lookup runs on the subscribing thread; a null list becomes "" because RxJava
        // 2's Observable.just rejects null items.
        String incompatibleList = GameAttributesHelper.getInstance().getIncompatibleList(info.getAppPackageName());
        Disposable disposable = Observable.just(incompatibleList == null ? "" : incompatibleList)
                .observeOn(Schedulers.io())
                .map(new Function<String, String>() {
            @Override
            public String apply(String s) throws Exception {
                return mapIncompatible(s);
            }

            public String mapIncompatible(String incompatible) throws Exception {
                String names = hasInstalledIncompatibleApp2(request.getActivity(), info, incompatible);
                // Null from the helper (empty list, nothing installed, or a caught failure)
                // becomes "" because a RxJava 2 map must not return null.
                return names == null ? "" : names;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {//map中有异常了，就无法继续往下，所以不用担心查询失败弹窗显示的问题
                        onChecked(s);
                    }

                    public void onChecked(String incompatibleAppNameStr) throws Exception {
                        onCheckedIncompatibleList(request, incompatibleAppNameStr, observer);
                    }

                }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onError(throwable);
                            }

                            public void onError(Throwable throwable) throws Exception {
                                Log.e("CompatibleCheckFunction", "checkIncompatible/accept: " + throwable);
                            }
                        });
        // Stored on the view model so the pending lookup can be disposed with it.
        request.getViewModel().addDisposable(disposable);
    }

    /**
     * Runs on the main thread; an empty string means no installed incompatible app.
     */
    public void onCheckedIncompatibleList(Interceptor2.Request2 request, String incompatibleAppNameStr, Observer<? super Interceptor2.Request2> observer) {
        LogUtil2.d("CompatibleCheckFunction", String.format("CompatibleCheckFunction/onCheckedIncompatibleList:thread(%s)", Thread.currentThread().getName()));
        GaltenorAppInfo info = request.getAppInfo();
        Context context = request.getActivity();
        if (!TextUtils.isEmpty(incompatibleAppNameStr)) {//已安装的不兼容名单
            String gameName = info.getAppName();
            String format = ResourceUtil2.getString(context, "black_list_tip");
            // black_list_tip receives the installed names first and the game name second, so its
            // placeholders must follow that order.
            String message = String.format(format, incompatibleAppNameStr, gameName);
            // The dialog has only a positive button set here; nothing in this code emits the
            // request if the dialog closes without that click.
            new CustomDialog(context, 3)
                    .setContent(message)
                    .setPositiveButton(ResourceUtil2.getString(context, "ensure"), new CustomDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            // A fresh request from the builder is emitted rather than the
                            // original, on both branches.
                            Interceptor2.Request2 newRequest = request.toBuilder().build();
                            observer.onNext(newRequest);
                        }

                    })
                    .show();
        } else {
            //没有兼容性问题，直接继续往后
            observer.onNext(request.toBuilder().build());
        }
    }

    /**
     * 判断游戏已安装的列表是否和相应的应用之间冲突
     */
    private String hasInstalledIncompatibleApp2(Context context, GaltenorAppInfo appInfo, String incompatibleListString) {
        // Returns the labels of installed listed packages, joined for display, or null when the
        // list is empty, none is installed, or any exception is thrown.
        LogUtil2.i("CompatibleCheckFunction", "CompatibleCheckFunction/hasInstalledIncompatibleApp() called with: "
                + "appInfo = 【" + appInfo + "】, incompatibleListString = 【" + incompatibleListString + "】");
        try {
            if (TextUtils.isEmpty(incompatibleListString)) {
                return null;
            }

            ArrayList<String> incompatibleCopy = new ArrayList<>();
            // Example: "a.b,c.d" gives two package names and "a.b" with no comma gives one;
            // entries are used as written, without trimming.
            if (incompatibleListString.contains(",")) {//多个包名以逗号分隔
                String[] split = incompatibleListString.split(",");
                // Example: "," splits to zero entries, so the list stays empty and null is
                // returned below.
                if (split.length > 0) {
                    incompatibleCopy.addAll(Arrays.asList(split));
                }
            } else {
                incompatibleCopy.add(incompatibleListString);
            }

            // Only label loading uses the platform manager; the package info comes from
            // PackageManagerHelper, where null means the package is not found.
            PackageManager packageManager = context.getPackageManager();

            Log.d("CompatibleCheckFunction", "checkIncompatible: appName = " + appInfo.appName + ", incompatibleListString = " + incompatibleListString);

            ArrayList<String> appNameList = new ArrayList<>();

            for (String incompatiblePkg : incompatibleCopy) {
                PackageInfo incompatiblePkgInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(incompatiblePkg, 0);
                // Packages that are not found are skipped without any message.
                if (incompatiblePkgInfo != null) {
                    String incompatibleAppName = incompatiblePkgInfo.applicationInfo.loadLabel(packageManager).toString();
                    Log.d("CompatibleCheckFunction", "checkIncompatible: incompatibleAppName = " + incompatibleAppName);
                    appNameList.add(incompatibleAppName);
                }
            }

            if (appNameList.size() == 0) {
                return null;
            }

            int count = appNameList.size();
            StringBuilder builder = new StringBuilder();
            // Each name is wrapped by the high_light_app_name template; if that lookup yields
            // null, "【%s】" is used instead.
            String useHtmlTemplate = ResourceUtil2.getString(context, "high_light_app_name");
            if (useHtmlTemplate == null) {
                useHtmlTemplate = "【%s】";
            }
            for (int i = 0; i < count; i++) {
                String html = String.format(useHtmlTemplate, appNameList.get(i));
                builder.append(html);
                // A separator goes between names but not after the last; with the fallback
                // template, names A, B, C give "【A】、【B】、【C】" and a single name gets no separator.
                if (count != 1 && i < count - 1) {
                    builder.append("、");
                }
            }
            return builder.toString();
        } catch (Exception e) {
            // Any failure falls through to return null, which the caller treats as no conflict.
            Log.e("CompatibleCheckFunction", "hasInstalledIncompatibleApp: ", e);
        }
        return null;
    }

}
