package com.galtenor.kxqp.gs.launch.function;

import android.app.Activity;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DialogHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * describe: 启动游戏前提示开启性能模式
 * On Huawei phones the performance-mode prompt is shown before the game starts, at most three
 * times (or never again once "don't remind" is ticked, which stores 3). The launch goes on when
 * the prompt closes without opening the battery settings; elsewhere it goes on at once.
 **/
public class PerformanceTipFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                Activity activity = request.getActivity();
                GaltenorAppInfo appInfo = request.getAppInfo();
                boolean huawei = "huawei".equalsIgnoreCase(Build.MANUFACTURER);
                if (!huawei || appInfo == null || !(activity instanceof FragmentActivity)
                        || SharedPrefsHelper.getInstance(activity, "sp_config").getInt("sp_key_show_performance_time", 0) >= 3) {
                    observer.onNext(request);
                    return;
                }
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showPerformanceModeDialog((report, event) -> {
                            if (report) {
                                BiUploadHelper.getInstance().reportDialogShow(event);
                            }
                        }, (FragmentActivity) activity, appInfo, new Runnable() {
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
}
