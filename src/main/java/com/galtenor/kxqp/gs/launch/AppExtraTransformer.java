/*
 * Fills in a launch request's app extra data by looking it up in AppRepository by package name;
 * requests that already carry it, or whose package name is empty, pass through unchanged.
 */
package com.galtenor.kxqp.gs.launch;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.repository.AppRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class AppExtraTransformer implements ObservableTransformer<Request2, Request2> {

    @Override
    public ObservableSource<Request2> apply(Observable<Request2> upstream) {
        // Runs once, when the transformer is composed into a stream, so the thread logged is the
        // one assembling the chain, not the one mapping items.
        Log.d("AppExtraTransformer", String.format("AppExtraTransformer/apply:thread(%s)", Thread.currentThread().getName()));
        return upstream.map(new Function<Request2, Request2>() {
            @Override
            public Request2 apply(Request2 request2) throws Exception {
                return attachAppExtra(request2);
            }

            public Request2 attachAppExtra(Request2 request2) throws Exception {
                if (request2.getAppExtra() == null && !TextUtils.isEmpty(request2.getAppInfo().getAppPackageName())) {
                    AppExtraBean appExtra = AppRepository.getInstance(request2.getActivity()).getAppExtra(request2.getAppInfo().getAppPackageName());
                    // The request is rebuilt through its builder rather than changed in place. The
                    // repository lookup runs on whatever thread emits upstream.
                    request2 = request2.toBuilder()
                            .setAppExtra(appExtra)
                            .build();
                }
                return request2;
            }
        });
    }
}
