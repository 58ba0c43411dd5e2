/*
 * Keeps one shared UnifyPay result listener. It remembers the payment kind last passed to
 * setCurrentOrder and forwards each result, tagged with that kind, to RxBus as a
 * PayPresenter.WxPaymentCallback event. Set the kind before starting a payment, or the result is
 * tagged with the previous value.
 */
package com.galtenor.kxqp.gs.listener;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.presenter.PayPresenter;

/**
 * 单例保存当前的支付方式, 收到支付结果后通过 RxBus 发送回调。
 */
public class WxUnifyListener implements UnifyPayListener {

    public int mCurrentPayment;

    private WxUnifyListener() {
    }

    /**
     * The JVM builds the instance lazily, on the first getInstance call.
     */
    private static class WxUnifyListenerHolder {
        private static final WxUnifyListener mInstance = new WxUnifyListener();
    }

    public static WxUnifyListener getInstance() {
        return WxUnifyListenerHolder.mInstance;
    }

    public void setCurrentOrder(int payment) {
        mCurrentPayment = payment;
    }

    @Override
    public void onResult(String resultCode, String resultInfo) {
        RxBus.getInstance().post(new PayPresenter.WxPaymentCallback(resultCode, resultInfo, mCurrentPayment));
    }
}
