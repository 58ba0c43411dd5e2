/*
 * Acts as a step in an RxJava launch chain that decides whether to show the acceleration guide
 * before a game starts. When AccelerateManager.shouldAccelerate approves the request's app, it
 * clears stored acceleration info for the package, opens AccelerateActivity with the app info, and
 * records that the guide was shown. In that case the request is not emitted, so later steps never
 * run for it. Otherwise the request is passed on unchanged.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.Intent;
import android.util.Log;

import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateActivity;
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateManager;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

public class AccelerateGuideFunction implements Function<Request2, ObservableSource<Request2>> {
    @Override
    public ObservableSource<Request2> apply(Request2 request) throws Exception {

        // Building the source does nothing by itself; the check and any activity launch happen on
        // each subscription, on the subscribing thread.
        return new ObservableSource<Request2>() {
            @Override
            public void subscribe(Observer<? super Request2> observer) {
                Log.d("AccelerateGuideFunction", "AccelerateGuideFunction/subscribe() called with: thread = 【" + Thread.currentThread() + "】, observer = 【" + observer + "】");
                GaltenorAppInfo appInfo = request.getAppInfo();
                boolean needDisplayGuide = AccelerateManager.shouldAccelerate(request.getActivity(), appInfo);
                if (needDisplayGuide) {
                    AccelerateManager accelerateManager = AccelerateManager.getInstance();
                    // Stored acceleration info for the package is dropped only while the manager
                    // still reports it as acceleratable, and this happens before the guide screen
                    // opens.
                    if (accelerateManager.isAcceleratable(request.getActivity(), request.getAppInfo().getAppPackageName())) {
                        accelerateManager.removeInfo(appInfo.getAppPackageName());
                    }

                    Intent intent = new Intent(request.getActivity(), AccelerateActivity.class);
                    intent.putExtra("appInfo", appInfo);
                    // A failed start is only printed, so the statistics below are still reported
                    // and the guide is still marked as shown.
                    try {
                        request.getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatisticsManager2.getInstance().reportAccelerateGuideShow(request.getActivity(), appInfo.getAppPackageName());
                    StatisticsManager2.getInstance().setAccelerateGuideShown(request.getActivity(), appInfo.getAppPackageName(), true);
                } else {
                    Log.d("AccelerateGuideFunction", "AccelerateGuideFunction/subscribe() called with: thread = 【" + Thread.currentThread() + "】, NOT needDisplayGuide");
                    observer.onNext(request);
                }
            }
        };
    }
}
