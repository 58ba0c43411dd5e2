package com.galtenor.kxqp.gs.launch.function;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.vip.ZoneLockPrivilege;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * describe: 启动前检查锁区游戏; a zone-locked game (apps_extra is_zlock = 1) starts only when the
 * zone-lock VIP privilege lets it. Otherwise ZoneLockPrivilege offers the VIP and the launch stops.
 **/
public class ZoneLockFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {

    /** True when the server marked the game's region as locked. */
    public static boolean isZoneLock(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        AppExtraBean extra = AppRepository.getInstance(context).getAppExtra(pkg);
        return extra != null && extra.getIs_zlock() == 1;
    }

    public static boolean isZoneLocked(Context context, String pkg) {
        return isZoneLock(context, pkg);
    }

    @Override
    public ObservableSource<Interceptor2.Request2> apply(final Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                GaltenorAppInfo info = request.getAppInfo();
                Activity activity = request.getActivity();
                if (info != null && isZoneLock(activity, info.getAppPackageName())
                        && !new ZoneLockPrivilege(activity).runStep()) {
                    return;
                }
                observer.onNext(request);
            }
        };
    }
}
