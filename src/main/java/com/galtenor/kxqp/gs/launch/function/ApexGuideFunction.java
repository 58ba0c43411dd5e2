/*
 * Inserts a guide step into the launch chain for one package, com.ea.gp.apexlegendsmobilefps. For
 * that package, when its stored app extra asks to guide the user to another app, a dialog pointing
 * at com.levelinfinite.apexlegendsmobile is shown and is handed the observer and request. Whether
 * the launch goes on then depends on DialogUtil. In every other case the request is emitted right
 * away.
 */
package com.galtenor.kxqp.gs.launch.function;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.repository.AppRepository;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

public class ApexGuideFunction implements Function<Request2, ObservableSource<Request2>> {
    @Override
    public ObservableSource<Request2> apply(Request2 request) throws Exception {
        return new ObservableSource<Request2>() {
            @Override
            public void subscribe(Observer<? super Request2> observer) {
                String packageName = request.getAppInfo().getAppPackageName();
                if (packageName.equals("com.ea.gp.apexlegendsmobilefps")) {
                    // A missing extra record counts as no guide, so the launch goes on.
                    AppExtraBean appExtraBean = AppRepository.getInstance(request.getActivity()).getAppExtra("com.ea.gp.apexlegendsmobilefps");
                    if (appExtraBean != null && appExtraBean.isGuideOtherApp()) {
                        // The dialog is posted to the main thread because Android UI must be
                        // touched there.
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.showGuideOtherAppDialog((FragmentActivity) request.getActivity(), "com.levelinfinite.apexlegendsmobile", observer, request);
                            }
                        });
                    } else {
                        observer.onNext(request);
                    }
                } else {
                    observer.onNext(request);
                }
            }
        };
    }
}
