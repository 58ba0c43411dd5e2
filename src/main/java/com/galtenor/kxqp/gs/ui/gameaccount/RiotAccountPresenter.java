/*
 * Supports an account purchase screen by fetching payment channels, fetching price config from the
 * server, and checking a placed order. Work is posted to a private background HandlerThread, and
 * price results and loading state go back to the RiotAccountView through the main thread.
 * purchaseAccount blocks its caller. release stops the thread and drops the view and context.
 */
package com.galtenor.kxqp.gs.ui.gameaccount;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.gs.bean.AllRiotAccountPriceBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import com.galtenor.kxqp.gs.zhifu.PaymentProvider;
import com.galtenor.kxqp.task.store.StoreRepository;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.util.List;

public class RiotAccountPresenter implements RiotAccountPresenterContract {

    private Context context;
    private RiotAccountContract.RiotAccountView view;
    private Handler handler;


    public RiotAccountPresenter(Context context, RiotAccountContract.RiotAccountView view) {
        this.context = context;
        this.view = view;
        HandlerThread thread = new HandlerThread("RiotAccountPresenter", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /**
     * Does nothing; callers load data through loadPaymentList and loadRiotPrices instead.
     */
    @Override
    public void initData() {

    }

    /**
     * A null or empty channel list shows a toast and makes no view callback; otherwise
     * onPaymentsLoaded is called directly on the worker thread, not on the main thread.
     */
    public void loadPaymentList() {
        LogUtil2.d("RiotAccountPresenter", "run getSupportPayList");
        handler.post(new Runnable() {
            @Override
            public void run() {

                List<PaymentChannel> paymentchannelsList = PaymentProvider.fetchChannels(context, 7);

                if (paymentchannelsList == null || paymentchannelsList.isEmpty()) {
                    ToastUtil.showToast(context, "支付方式获取失败，请刷新", Toast.LENGTH_SHORT);
                } else {
                    if (view != null) {
                        view.onPaymentsLoaded(paymentchannelsList);
                    }
                }

            }
        });
    }

    public void loadRiotPrices() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerApi api = ApiManager2.create(ServerApi.class);
                    // await blocks the worker thread until the config request finishes. A response
                    // without data produces no callback at all, while an exception produces
                    // onPriceLoaded(null), so the view must accept null.
                    final Response<AllRiotAccountPriceBean> response = (Response) api.getRiotAccountConfig().toTask().await();
                    if (response != null && response.getData() != null) {
                        final AllRiotAccountPriceBean price = response.getData();
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && price != null) {
                                    view.onPriceLoaded(price);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    e.printStackTrace();
                    Log.e("RiotAccountPresenter", "StoreRepository/buyAccount:" + e.toString());

                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.onPriceLoaded(null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true only when StoreRepository.queryOrder reports the order. Otherwise it waits 4000
     * ms, reloads payment channels and prices, refreshes voucher info, and returns false. Because
     * of the sleep it must run off the main thread; showing and hiding loading are posted to the
     * main thread around this work.
     */
    public boolean purchaseAccount(String orderId) {
        showLoading();
        boolean success = false;
        if (StoreRepository.queryOrder(orderId)) {
            success = true;
        } else {
            try {
                Thread.sleep(4 * 1000);
                loadPaymentList();
                loadRiotPrices();
                GSUtil.refreshVoucherInfo(context);
            } catch (Exception e) {
                LogUtil2.e("RiotAccountPresenter", "run: " + e);
                e.printStackTrace();
            }
        }
        hideLoading();
        return success;
    }

    private void showLoading() {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.showLoading(context.getResources().getString(R.string.loading));
                }
            }
        });
    }

    private void hideLoading() {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.hideLoading();
                }
            }
        });
    }

    //释放资源
    public void release() {
        // Quitting the looper discards queued loads; nulling view stops any later callbacks.
        handler.getLooper().quit();
        view = null;
        context = null;
    }

}
