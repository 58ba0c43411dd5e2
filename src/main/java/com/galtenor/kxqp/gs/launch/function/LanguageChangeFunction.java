package com.galtenor.kxqp.gs.launch.function;

import android.os.SystemClock;

import com.galtenor.kxqp.annotation.ChildThreadRuntime;
import com.galtenor.kxqp.bean.LanguagePackageInfo;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import io.reactivex.Observer;

/**
 * describe: 语言设置. While the game's language pack is being downloaded, queued or applied
 * (LanguageExchangeManager statuses 2, 3 and 5), the launch waits for it, so the game starts in
 * the chosen language; it goes on without it after WAIT_LIMIT_MS.
 **/
public class LanguageChangeFunction extends ThreadDispatchFunction {
    private static final long WAIT_LIMIT_MS = 60_000L;
    private static final long POLL_MS = 500L;

    @ChildThreadRuntime
    @Override
    public void onApply(Observer<? super Interceptor2.Request2> observer, Interceptor2.Request2 request) {
        GaltenorAppInfo info = request.getAppInfo();
        if (info != null && request.getActivity() != null) {
            AppRepository repository = AppRepository.getInstance(request.getActivity());
            long end = SystemClock.elapsedRealtime() + WAIT_LIMIT_MS;
            LanguagePackageInfo pkgInfo = repository.getLanguagePackageInfo(info.getAppPackageName());
            while (pkgInfo != null && isChanging(pkgInfo.downloadStatus) && SystemClock.elapsedRealtime() < end) {
                SystemClock.sleep(POLL_MS);
                pkgInfo = repository.getLanguagePackageInfo(info.getAppPackageName());
            }
            LogUtil2.i("LanguageChangeFunction", "language ready for " + info.getAppPackageName()
                    + ", status = " + (pkgInfo == null ? "none" : pkgInfo.downloadStatus));
        }
        observer.onNext(request);
    }

    private static boolean isChanging(int status) {
        return status == LanguagePackageInfo.STATUS_ONGOING || status == LanguagePackageInfo.STATUS_ONGOING_DONE
                || status == LanguagePackageInfo.STATUS_ANALYSIS;
    }
}
