/*
 * Decides where a game runs on its first launch. apply wraps each launch request in a source that,
 * on subscribe, parses the game type JSON from the request's AppExtraBean. When ext bit 24 is set,
 * the game has never been started, and it is installed and exportable, the stored startPos decides
 * the path: 0 shows a choice dialog, -1 runs natively, and any other value continues the chain.
 * The dialog saves the user's choice into startPos. runNative2 either starts an installed package
 * through a StartPageNativeAppFunction callback, with a time window for minors and a legal notice
 * for valid main types, or starts a background install.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.AppStartedInfo;
import com.galtenor.kxqp.gs.dialog.GamePositionDialog;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.install.InstallHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.util.Calendar;
import java.util.Map;

/**
 * 游戏运行位置选择的Function
 */

public class LaunchPositionFunction implements Function {
    final String logTag = "LaunchPositionFunction";

    /**
     * Function is used raw, so any input other than a Request2 fails the cast with
     * ClassCastException.
     */
    @Override
    public Object apply(Object o) throws Exception {
        return createPositionSource((Interceptor2.Request2) o);
    }

    public ObservableSource<Interceptor2.Request2> createPositionSource(Interceptor2.Request2 request2) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> o) {
                GaltenorAppInfo appInfo = request2.getAppInfo();
                AppExtraBean appExtra = request2.getAppExtra();

                // Without extra data there is no game type or startPos to check, so the request
                // passes through.
                if (appExtra == null) {
                    o.onNext(request2);
                    return;
                }
                // A new Gson instance parses the JSON stored in the extra record; a null or empty
                // string gives null, which passes the request through below.
                GameType gameType = new Gson().fromJson(appExtra.getGameType(), new TypeToken<GameType>() {
                }.getType());
                if (gameType == null || gameType.getExt() == null) {
                    o.onNext(request2);
                    return;
                }
                //ext 中第 24 位 (1 << 24) 标记需要选择运行位置
                if ((gameType.getExt() & (1 << 24)) != (1 << 24)) {
                    o.onNext(request2);
                    return;
                }
                AppRepository appRepository = AppRepository.getInstance(request2.getActivity());
                // No record, or a startCount of 0, is treated as the first start.
                AppStartedInfo appStartedInfo = appRepository.getStartedApp(appInfo.appPackageName);

                int startPos = appExtra.getStartPos();

                // Both must hold: the app info reports the app as installed, and
                // SplitInstallManager reports the package as exportable.
                boolean appExistsAndInstalled = appInfo.isInstalled() && SplitInstallManager.isExportable(request2.getActivity(), appInfo.appPackageName);
                if ((appStartedInfo == null || appStartedInfo.startCount == 0) && appExistsAndInstalled) {
                    //第一次启动，并且插件存在且安装了
                    if (startPos == 0) {
                        //弹出运行位置选择window
                        showPositionDialog(o, request2);
                    } else if (startPos == -1) {
                        //运行本地游戏
                        runNative2(request2, o);
                    } else {
                        //其他位置直接继续启动流程
                        o.onNext(request2);
                    }
                } else {
                    // If the game was started before, or is not installed and exportable, no
                    // position logic runs and the chain continues.
                    o.onNext(request2);
                }
            }
        };
    }

    /**
     * 显示运行位置弹窗
     */
    private void showPositionDialog(Observer<? super Interceptor2.Request2> o, final Interceptor2.Request2 request) {
        // The cast requires a FragmentActivity. The request is emitted only from a button click,
        // not when the dialog is shown.
        FragmentActivity activity = (FragmentActivity) request.getActivity();
        AppExtraBean appExtra = request.getAppExtra();
        final GamePositionDialog gamePositionDialog = new GamePositionDialog();
        gamePositionDialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                //选择本地运行
                appExtra.setStartPos(-1);
                AppRepository appRepository = AppRepository.getInstance(activity);
                appRepository.saveAppExtra(appExtra);

                // The observer is handed on; whether it gets onNext or onComplete is decided
                // inside runNative2.
                runNative2(request, o);

                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = "启动页";
                biEventClick.dialog_name = "游戏运行位置弹窗";
                biEventClick.button_name = "本机运行";
                biEventClick.game_packagename = request.getAppInfo().appPackageName;
                biEventClick.set__items("game", request.getAppInfo().appPackageName);
                BiUploadHelper.getInstance().reportClick(biEventClick);
            }
        })
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // Saved as 1, which is neither 0 nor -1, so a later first-start check
                        // simply continues the chain.
                        appExtra.setStartPos(1);

                        AppRepository appRepository = AppRepository.getInstance(activity);
                        appRepository.saveAppExtra(appExtra);

                        o.onNext(request);
                        BiEventClick biEventClick = new BiEventClick();
                        biEventClick.current_page = "启动页";
                        biEventClick.dialog_name = "游戏运行位置弹窗";
                        biEventClick.button_name = "gamehub运行";
                        biEventClick.game_packagename = request.getAppInfo().appPackageName;
                        biEventClick.set__items("game", request.getAppInfo().appPackageName);
                        BiUploadHelper.getInstance().reportClick(biEventClick);
                    }
                })
                .setTitle(appExtra.getStartPosTitle())
                .setMessage(appExtra.getStartPosContent())
                .show(activity.getSupportFragmentManager(), "showChoseGamePositionDialog");

        // The dialog-show event is reported right after show() is called, before any click.
        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.current_page = "启动页";
        biEventDialogShow.dialog_name = "游戏运行位置弹窗";
        biEventDialogShow.game_packagename = request.getAppInfo().appPackageName;
        biEventDialogShow.set__items("game", request.getAppInfo().appPackageName);
        BiUploadHelper.getInstance().reportDialogShowEvent(biEventDialogShow);
    }

    /**
     * 运行本地游戏
     */
    private void runNative2(final Interceptor2.Request2 request, Observer<? super Interceptor2.Request2> o) {
        final GaltenorAppInfo info = request.getAppInfo();
        // Set on the shared app info before either branch below, so the install path gets it as
        // well.
        info.shadowGameTye = 8;
        AppExtraBean appExtra = request.getAppExtra();
        final Context context = request.getActivity();
        // Falls back to the app name when the extra record has no apk name; the result is used
        // only in the log lines.
        String apkname = appExtra.getApkname();
        if (StringUtils.isEmpty(apkname)) {
            apkname = info.appName;
        }
        final String finalApkName = apkname;
        // The callback holds the request and observer (third argument false); the start paths
        // below hand the launch over by calling onAction directly or by passing the callback to
        // the legal alert.
        StartPageNativeAppFunction.StartPageCallback startPageCallback = new StartPageNativeAppFunction.StartPageCallback(request, o, false);
        if (GSUtil.isPackageInstalled(context, info.getAppPackageName())) {
            LogUtil2.debug("LaunchPositionFunction", "LaunchPositionFunction/runNative(),start run,pkg=【" + info.appPackageName + "】,appname = 【" + finalApkName + "】,thread=【" + Thread.currentThread() + "】");
            //已安装的走启动逻辑
            GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
            int day = 0;
            int hour = 0;
            boolean isNightTime = false;
            Calendar calendar = Calendar.getInstance();
            // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so 6, 7 and 1 are Friday,
            // Saturday and Sunday, and hours 20 to 21 cover 20:00 to 21:59. For example, Saturday
            // 20:30 gives true and Saturday 22:05 gives false.
            day = calendar.get(Calendar.DAY_OF_WEEK);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            if ((hour >= 20 && hour <= 21) && (day == 6 || day == 7 || day == 1)) {
                isNightTime = true;
            }
            Log.d("LaunchPositionFunction", "the hour is " + hour);
            Log.d("LaunchPositionFunction", "(hour >= 20 || hour <= 21) " + ((hour >= 20 && hour <= 21)) + " day  " + day);

            Map<String, GameType> gameTypes = GameTypeHelper.getGameTypesCopy();
            GameType gameType = null;
            int mainType = 0;

            // mainType stays 0 when the package has no cached game type or no main value.
            if (gameTypes.get(info.getAppPackageName()) != null) {
                gameType = gameTypes.get(info.getAppPackageName());
            }
            if (gameType != null && gameType.getMain() != null) {
                mainType = gameType.getMain();
            }
            // apkFrom 2 skips both the minor time limit and the legal alert and starts at once.
            if (info.apkFrom == 2) {
                startPageCallback.onAction();
            } else {
                // A minor outside the window sees a notice, and the chain ends with onComplete
                // instead of onNext once the dialog button is clicked.
                if (request.isMinor() && !isNightTime) {
                    //是未成年人
                    String noticeMsg = context.getString(R.string.run_night_limit);
                    DialogUtil.showConfirmDialog((FragmentActivity) context, "启动页", noticeMsg, new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment fragment) {
                            fragment.dismiss();
                            o.onComplete();
                        }
                    });
                    //周末时间不限制游戏
                } else {
                    // A valid main type goes through the view model's legal alert, which receives
                    // the same callback to continue the start.
                    boolean isValidMain = gameTypeHelper.isValidMainType(mainType);
                    if (isValidMain) {
                        //合法是游戏类型
                        request.getViewModel().showLegalAlertDialog(info, mainType, startPageCallback);
                    } else {
                        if (request.isMinor()) {
                            // For a minor, the package name is stored under
                            // sp_key_key_start_notice before starting.
                            SharedPrefsHelper.open(request.getActivity(), "sp_config").putString3("sp_key_key_start_notice", info.appPackageName);
                        }
                        startPageCallback.onAction();
                        //不合法的游戏类型走启动逻辑
                    }
                }
            }

        } else {
            //未安装走安装逻辑
            ThreadPool.io(new Runnable() {
                // On this path the observer gets no signal; the only work is an install from
                // info.getPath(), started on the io pool.
                @Override
                public void run() {
                    LogUtil2.debug("LaunchPositionFunction", "LaunchPositionFunction/runNative(),start install,pkg=【" + info.appPackageName + "】,appname = 【" + finalApkName + "】,thread=【" + Thread.currentThread() + "】");
                    //安装apk到本地
                    InstallHelper.installToLocal2(context, info.getAppPackageName(), info.getPath());
                }
            });
        }
    }
}
