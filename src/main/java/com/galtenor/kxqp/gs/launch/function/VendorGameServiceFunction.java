package com.galtenor.kxqp.gs.launch.function;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.game.VendorGameServiceHelper;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * describe: 启动前配置厂商游戏服务
 * Sets up the vendor game service the game needs. When the service has to be installed by the
 * user (result 2) and its package and APK are known, the install guide is shown and this launch
 * ends; otherwise the launch goes on.
 **/
public class VendorGameServiceFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                Activity activity = request.getActivity();
                AppExtraBean appExtra = request.getAppExtra();
                int gs = VendorGameServiceHelper.applyGameService(activity, appExtra, true);
                Log.d("VendorGameServiceFunction", "apply: gs = " + gs);
                if (gs == 2) {//需要引导用户安装
                    String gsPkg = VendorGameServiceHelper.findGameServicePkg(activity, appExtra);
                    String gsPath = VendorGameServiceHelper.findGameServicePath(activity, appExtra);
                    if (!TextUtils.isEmpty(gsPkg) && !TextUtils.isEmpty(gsPath) && activity != null && request.getViewModel() != null) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("pkg", gsPkg);
                        bundle.putString("path", gsPath);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                request.getViewModel().showMasterDialog(bundle, null);
                            }
                        });
                        observer.onComplete();
                        return;
                    }
                }
                observer.onNext(request);
            }
        };
    }
}
