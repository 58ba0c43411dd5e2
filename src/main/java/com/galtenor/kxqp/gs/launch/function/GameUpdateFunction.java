package com.galtenor.kxqp.gs.launch.function;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * describe: 启动前检查游戏更新. An installed game with a newer version (needUpdate) offers the update;
 * "update now" downloads it and ends the launch, "start game" launches the installed version.
 **/
public class GameUpdateFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {

    @Override
    public ObservableSource<Interceptor2.Request2> apply(final Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(final Observer<? super Interceptor2.Request2> observer) {
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        checkGameUpdate2(request.getAppInfo(), request.getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                observer.onNext(request);
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Runs noUpdate at once when the game has no pending update; otherwise shows the update
     * dialog, whose "start game" button runs noUpdate. Call on the main thread.
     */
    public static void checkGameUpdate2(final GaltenorAppInfo appInfo, final Activity activity, final Runnable noUpdate) {
        if (appInfo == null || activity == null || !appInfo.isInstalled() || !appInfo.needUpdate) {
            noUpdate.run();
            return;
        }
        new CustomDialog.CustomDialogBuilder(activity)
                .setLayoutName("dialog_simple_dialog")
                .setLeftText(ResourceUtil2.getString(activity, "start_game"))
                .setRightText(ResourceUtil2.getString(activity, "update_now"))
                .setTitle(ResourceUtil2.getString(activity, "tips"))
                .setMessage(ResourceUtil2.getString(activity, "update_game_card_tips"))
                .setLeftListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        dialog.dismiss();
                        noUpdate.run();
                    }
                })
                .setRightListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        dialog.dismiss();
                        DownButtonHandler.getInstance().requestPermissionThenClick(appInfo, activity);
                    }
                })
                .build()
                .show();
    }
}
