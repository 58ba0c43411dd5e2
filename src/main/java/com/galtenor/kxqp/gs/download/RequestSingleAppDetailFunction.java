/*
 * Fetches one app's detail from the server by package name and returns a copy of the request that
 * holds the response. A loading dialog is posted to the main thread before the call and a dismiss
 * is posted after it, while the network call itself waits on the calling thread. The returned
 * request carries the responseData that RequestSingleAppDetailConsumer.onDetailResponse checks for
 * a code of 1.
 */
package com.galtenor.kxqp.gs.download;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.SingleAppDetailInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.functions.Function;

import okhttp3.FormBody;

public class RequestSingleAppDetailFunction implements Function<SingleAppDetailRequest, SingleAppDetailRequest> {

    @Override
    public SingleAppDetailRequest apply(SingleAppDetailRequest request) throws Exception {
        return fetchAppDetail(request);
    }

    public SingleAppDetailRequest fetchAppDetail(final SingleAppDetailRequest request) throws Exception {
        LogUtil.d("RequestSingleAppDetailFunction", String.format("apply/accept:thread(%s)",
                Thread.currentThread().getName()));
        //进行提示语显示。
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (request.getDialogCallback() != null) {
                    request.getDialogCallback().showDialog(request.getContext().getString(R.string.pull_info), request.getContext());
                }
            }
        });
        GaltenorAppInfo appInfo = request.getAppInfo();
        LogUtil.e("RequestSingleAppDetailFunction", " appinfo:" + appInfo);
        // The only form field sent is apkpkg, which holds the package name.
        FormBody formBody = new FormBody.Builder().add("apkpkg", appInfo.getAppPackageName()).build();
        ResponseCallExecutor<SingleAppDetailInfo> responseCallExecutor = new ResponseCallExecutor<>(request.getContext());
        // 15000 is passed for both timeout arguments of this custom API instance.
        responseCallExecutor.setCall(ApiManager.getInstance().createCustomApi(request.getContext(), 15000L,
                15000L, "https://api.example/").getSingleAppDetail(formBody));
        // Waits for the call to return; the result may carry any code, and the consumer decides
        // what counts as success.
        ResponseData<SingleAppDetailInfo> responseData = responseCallExecutor.execute2();
        LogUtil.d("RequestSingleAppDetailFunction", "statistics/accelerateip Success" + " responseData:" + responseData);
        //关闭提示语
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (request.getDialogCallback() != null) {
                    request.getDialogCallback().dismissDialog(request.getContext());
                }
            }
        });
        // The incoming request is left unchanged; a new one copied through toBuilder carries the
        // response.
        return request.toBuilder().setResponseData(responseData).build();
    }
}
