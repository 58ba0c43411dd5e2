/*
 * Fetches the app detail for a SecondAppDetailRequest: it posts a loading dialog to the main
 * thread, sends a form body with the app's package name through postForm on a custom API built
 * with two 15000 ms timeout arguments, takes the ResponseData from execute2, posts the dialog
 * dismissal and returns a rebuilt request carrying the response. RequestSecondAppDetailConsumer
 * then reads that response, treating null or a code other than 1 as failure.
 */
package com.galtenor.kxqp.gs.download;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;

import io.reactivex.functions.Function;

import okhttp3.FormBody;

public class RequestSecondAppDetailFunction implements Function {


    @Override
    public Object apply(Object o) throws Exception {
        SecondAppDetailRequest request = (SecondAppDetailRequest) o;
        return requestSecondAppDetail(request);
    }

    public SecondAppDetailRequest requestSecondAppDetail(final SecondAppDetailRequest request) throws Exception {
        LogUtil2.error("RequestSecondAppDetailFunction",String.format("apply/accept:thread(%s)",Thread.currentThread().getName()));

        // Showing and dismissing are posted through ThreadPool.mainThread rather than called here,
        // and both are skipped when the request has no dialog callback.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (request.getDialogCallback() != null) {
                    request.getDialogCallback().showDialog(request.getContext().getString(R.string.pull_info),request.getContext());
                }
            }
        });

        LogUtil2.error("RequestSecondAppDetailFunction", " appinfo:" + request.getAppInfo());

        FormBody body = new FormBody.Builder().add("", request.getAppInfo().getAppPackageName())
                .build();
        ResponseCallExecutor executor = new ResponseCallExecutor<ResponseData<SecondAppDetailInfo>>(request.getContext());

        executor.setCall(ApiManager.getInstance().createCustomApi(request.getContext(), 1000 * 15, 1000 * 15, "https://api.example/").
                postForm(body));

        // The response is used right after this call, so it has been obtained before the dismissal
        // is posted.
        ResponseData<SecondAppDetailInfo> responseData = executor.execute2();

        LogUtil2.debug("RequestSecondAppDetailFunction", "statistics/accelerateip Success responseData:" + responseData);

        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (request.getDialogCallback() != null) {
                    request.getDialogCallback().dismissDialog(request.getContext());
                }
            }
        });

        // The response is attached through toBuilder and build, and the built request is what this
        // method returns.
        return request.toBuilder().setResponseData(responseData).build();
    }
}
