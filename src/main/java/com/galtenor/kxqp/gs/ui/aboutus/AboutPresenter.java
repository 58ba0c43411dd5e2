/*
 * Fetches proxy node details by id for the about screen. Each request runs on this presenter's own
 * background looper: it posts the encrypted API info plus the id, decrypts and parses the reply,
 * and reports back on the main thread. The view gets showLoading first, then showServerIp only
 * when data came back, then hideLoading in every case. release drops the view and context and
 * quits the looper.
 */
package com.galtenor.kxqp.gs.ui.aboutus;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.galtenor.kxqp.gs.bean.TestHandleSetProxyBean;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.task.store.XorCodec;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutPresenter implements AboutPresenterContract {
    private Context context;
    private AboutContract.AboutView view;
    private Handler handler;


    public AboutPresenter(Context context, AboutContract.AboutView view) {
        this.context = context;
        this.view = view;
        // Each presenter starts its own thread, which only release stops.
        HandlerThread handlerThread = new HandlerThread("AboutPresenter",  Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    public void requestServerIp(int ipId, int proxyType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showLoading("拉取中");
                        }
                    }
                });

                // The id is added to the common API info object; if the put fails, the request
                // still goes out without it.
                JSONObject requestParams = VipUtil.getApiInfo(context);
                try {
                    requestParams.put("ipid", ipId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ProxyDelayService.logLong("AboutPresenter", "AboutPresenter/getServerIp() requestParams:" + requestParams);
                String response = NetUtils.postEncrypted("https://data.appservice.example/dload/dloadbyid", requestParams.toString(), 10000, 10000);
                ProxyDelayService.logLong("AboutPresenter", "AboutPresenter/getServerIp() rawResponse:" + response);

                ResponseData<TestHandleSetProxyBean> responseData = null;
                try {
                    // A failed decryption is swallowed, which leaves the raw reply for Gson to
                    // try.
                    response = XorCodec.decryptPayload(response);
                } catch (Exception e) {
                }
                try {
                    ProxyDelayService.logLong("AboutPresenter", String.format("RankingRepository/getListResponseData:thread(%s) decryptResult(%s)", Thread.currentThread().getName(), response));
                    Gson gson = new Gson();
                    // Parse errors are only logged; responseData then stays null and no result is
                    // shown.
                    responseData = gson.fromJson(response, new TypeToken<ResponseData<TestHandleSetProxyBean>>(){}.getType());
                } catch (Exception e) {
                    LogUtil2.e("AboutPresenter", "RankingRepository/getAppList:" + e.toString());
                }

                // Without data the view gets no result, only the hideLoading below.
                if (responseData != null && responseData.data != null) {
                    final TestHandleSetProxyBean data = responseData.data;
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                // proxyType is passed back unchanged so the view can tell which
                                // proxy slot the details are for.
                                view.showServerIp(data, proxyType);
                            }
                        }
                    });
                }

                // Posted last, so loading is hidden after any result has been posted, on success
                // or failure.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.hideLoading();
                        }
                    }
                });
            }
        });

    }

    /**
     * Quitting discards tasks still queued. A request already running continues, and the view null
     * checks then keep its results away from the released screen.
     */
    public void release() {
        view = null;
        context = null;
        Looper looper = handler.getLooper();
        looper.quit();
    }


    @Override
    public void initData() {

    }

}
