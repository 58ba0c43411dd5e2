package com.galtenor.kxqp.gs.ui.conncode;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.mibelor.ggspace.main.R;

/**
 * Loads the number price info (GSUtil.getCnCodeInfo: ggcode.php with gc 1 and the wanted count) on
 * ThreadPool.io. No payment channel is available in this build: an order is never paid, the page
 * is told so and onPaySuccess is never called.
 */
public class ConnectionCodePresenter implements ConnectionCodeContract.ConnectionPresenterApi {
    private final Context context;
    private ConnectionCodeContract.ConnectionViewApi view;
    private final MainThreadExecutor executor = new MainThreadExecutor();

    public ConnectionCodePresenter(Context context, ConnectionCodeContract.ConnectionViewApi view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void initData() {
        if (view != null) {
            view.showLoading();
        }
        load(false, 1);
    }

    @Override
    public void loadPriceInfo(boolean pay, int num) {
        load(pay, num);
    }

    private void load(final boolean pay, final int num) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String decrypt = VipUtil.decryptInfo(GSUtil.getCnCodeInfo(num, context));
                final ResponseData<CnCodeBean> result = TextUtils.isEmpty(decrypt) ? null : CnCodeBean.parse(decrypt);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        boolean success = result != null && result.code == 1 && result.data != null;
                        if (success) {
                            view.showContent();
                        }
                        view.onPriceInfoLoaded(success, success && pay, success ? result.data : null);
                    }
                });
            }
        });
    }

    @Override
    public void createOrder(CnCodeBean priceInfo, int num, int payMethod) {
        // Payment stand-in: not paid.
        ToastUtil.showToast(context, R.string.conn_code_pay_unavailable);
    }

    @Override
    public void release() {
        view = null;
    }
}
