package com.galtenor.kxqp.gs.discover.repository;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

public class RepositoryExecutor {
    private Context appContext;
    private final String tag = "RepositoryExecutor";

    public RepositoryExecutor(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Defaults to 15000 ms connect and read timeouts and a decrypted response.
     */
    public <T> ResponseData<T>  execute(String request, String url, ResponseParser<T> responseParser) {
        return execute(request,url,15000,15000,responseParser,true);
    }

    public <T> ResponseData<T> execute(String request, String url,int timeOut,int readTimeOut, ResponseParser<T> responseParser,boolean decrypt){

        // The request is always sent through postEncrypted; the decrypt flag only affects the
        // response.
        String resultStr = NetUtils.postEncrypted(url, request, timeOut, readTimeOut);
        ResponseData<T> responseData = new ResponseData<>();
        if (resultStr != null) {
            if(decrypt){
                resultStr = VipUtil.decryptInfo(resultStr);
            }
            LogUtil2.d(tag, "url: " + url +"  decrypt response:"+resultStr);
            if (resultStr != null) {
                // Whatever the parser returns is handed back unchanged.
                responseData = responseParser.parse(resultStr);

            } else {
                // A failed decryption is reported the same way as no response: code -1 with
                // server_busy.
                responseData.code = -1;
                responseData.msg = SwipeResourceUtil.getString(appContext,"server_busy");
            }
        } else {
            responseData.code = -1;
            responseData.msg = SwipeResourceUtil.getString(appContext,"server_busy");
        }
        return responseData;
    }



}
