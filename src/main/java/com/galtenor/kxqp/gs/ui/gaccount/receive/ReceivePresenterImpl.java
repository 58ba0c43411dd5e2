package com.galtenor.kxqp.gs.ui.gaccount.receive;

import android.content.Context;

import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.callback2.UiHost;
import com.galtenor.kxqp.gs.data.PayClient;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Loads the receive offer on ThreadPool.io and hands it to the view on the main thread; payment
 * goes through the app's PayClient, attached to the hosting activity.
 */
public class ReceivePresenterImpl implements ReceiveContract.ReceivePresenter {
    /** The offer's path under the app's API host (ServerUrls.apiHost, read per request). */
    static final String PATH_RECEIVE_INFO = "ggacc/receiveinfo";

    private Context context;
    private ReceiveContract.ReceiveView view;
    private final MainThreadExecutor executor = new MainThreadExecutor();
    private PayClient payClient;

    public ReceivePresenterImpl(Context context, ReceiveContract.ReceiveView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void initData() {
        if (view != null) {
            view.showLoading();
        }
        final Context appContext = context.getApplicationContext();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<ReceiveBean> response = new RepositoryExecutor(appContext).execute(
                        RequestParams.create(appContext).toString(), ServerUrls.apiHost + PATH_RECEIVE_INFO,
                        new ResponseParser<ReceiveBean>() {
                            @Override
                            public ResponseData<ReceiveBean> parse(String data) {
                                try {
                                    return new Gson().fromJson(data,
                                            new TypeToken<ResponseData<ReceiveBean>>() {
                                            }.getType());
                                } catch (Exception e) {
                                    return null;
                                }
                            }
                        });
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.hideLoading();
                        boolean success = response != null && response.code == 1;
                        view.setUpData(success, success ? response.data : null);
                    }
                });
            }
        });
    }

    @Override
    public void requestPay(int payWay, int count, int vipType, int goodsId, int goodsType) {
        if (payClient == null) {
            payClient = new PayClient(context);
            if (context instanceof UiHost.UiView) {
                payClient.attachView((UiHost.UiView) context);
            }
        }
        payClient.pay(payWay, count, vipType, goodsId, goodsType, null);
    }

    @Override
    public void release() {
        view = null;
    }
}
