/*
 * Fetches a Baidu access token from the app's backend on a ThreadPool.io worker and reports the
 * outcome through TokenCallback. requestBaiduAccessToken builds a custom API call with 15-second
 * timeouts, runs it synchronously through ResponseCallExecutor, and maps the response onto the
 * callback's result codes. Every failure path logs under the caller's tag and shows a retry toast
 * through logAndToastError before the callback fires.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.BaiduImgCipher;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ToastUtil;

public class BaiduTokenFetcher {
    interface TokenCallback{
        /**
         * 拉去百度token结果回调
         * @param code code
         * 0-成功
         * -1-accessToken为空
         * -2-code != 1
         * -3-接口异常
         * @param accessToken 获取到的token
         */
        void onResult(int code, String accessToken);
    }
    /**
     * from is used only as the Log tag for errors; callback may be null, and then the result is
     * dropped after any logging and toast.
     */
    public static void requestBaiduAccessToken(String from, Context context, TokenCallback callback) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Starts as success and each failure branch overwrites it, so the callback gets 0
                // only when the server code is 1 and a non-empty token was read.
                int code = 0;
                String accessToken = "";
                try {
                    ResponseCallExecutor<BaiduImgCipher> executor =
                            new ResponseCallExecutor<BaiduImgCipher>(context);
                    executor.setCall(ApiManager.getInstance().createCustomApi(context,
                                    15000L, 15000L, "https://api.app.example/").getBaiduImgCipher());
                    ResponseData<BaiduImgCipher> responseData = executor.execute2();
                    // Only a server code of 1 counts as success; any other value is reported as -2
                    // with that code in the log.
                    if(responseData.code == 1){
                        if(responseData.data != null
                                && responseData.data.getTokenInfo() != null
                                && !TextUtils.isEmpty(responseData.data.getTokenInfo().getAccessToken())){
                            accessToken = responseData.data.getTokenInfo().getAccessToken();
                        }else{
                            code = -1;
                            String msg = "get baidu secretKey, responseData.data=" + responseData;
                            logAndToastError(context, code, from, msg);
                        }
                    }else {
                        code = -2;
                        String msg = "get baidu secretKey,code=【" + responseData.code + "】";
                        logAndToastError(context, code, from, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = -3;
                    String msg = "get baidu secretKey,msg=【" + e.getMessage() + "】";
                    logAndToastError(context, code, from, msg);
                } finally {
                    // Placed in finally so the callback fires once on every path, inside the
                    // worker Runnable, with accessToken still empty on any failure.
                    if(callback != null){
                        callback.onResult(code, accessToken);
                    }
                }
            }
        });
    }

    /**
     * The log gets the full message with the error code appended, while the toast shows only a
     * fixed prompt followed by the code.
     */
    private static void logAndToastError(Context ctx, int code, String from, String msg){
        msg += "(errorCode: " + code + ")";
        String toast = "拉取配置信息失败，请重试:" + code;
        Log.e(from, msg);
        ToastUtil.showToast(ctx, toast);
    }
}
