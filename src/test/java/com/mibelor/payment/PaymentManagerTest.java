package com.mibelor.payment;

import static org.junit.Assert.assertEquals;

import com.mibelor.splay.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {

    /** Records what the payment center tells an order. */
    static class RecordingCallback implements PayCallback {
        final StringBuilder events = new StringBuilder();
        boolean paying;

        @Override public void attachRequest(IRequest request) { }
        @Override public void attachCharge(Charge charge) { }
        @Override public void onSuccess() { events.append("success;"); }
        @Override public void onError(int code, String message) { events.append("error ").append(code).append(';'); }
        @Override public void onCancel() { events.append("cancel;"); }
        @Override public void confirm() { events.append("confirm;"); }
        @Override public boolean isPaying() { return paying; }
    }

    @After
    public void clearOrders() {
        PaymentManager.pendingPayments.clear();
    }

    @Test
    public void wechatPayReplyReachesTheOrderThroughTheEntryActivity() {
        RecordingCallback order = new RecordingCallback();
        PaymentManager.pendingPayments.put("prepay-1", order);
        PayResp resp = new PayResp();
        resp.prepayId = "prepay-1";
        resp.errCode = BaseResp.ErrCode.ERR_OK;

        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        activity.onResp(resp);

        assertEquals("success;", order.events.toString());
    }

    @Test
    public void replyResultsMapToCancelErrorAndRecheck() {
        RecordingCallback cancelled = new RecordingCallback();
        RecordingCallback failed = new RecordingCallback();
        PaymentManager.pendingPayments.put("a", cancelled);
        PaymentManager.pendingPayments.put("b", failed);
        PayResp cancel = new PayResp();
        cancel.prepayId = "a";
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        PaymentManager.handleResult(cancel);
        PayResp error = new PayResp();
        error.prepayId = "b";
        error.errCode = BaseResp.ErrCode.ERR_COMM;
        PaymentManager.handleResult(error);
        assertEquals("cancel;", cancelled.events.toString());
        assertEquals("error 3;", failed.events.toString());

        // A mini-program reply: its own order number and result; "wechat" re-checks every order.
        RecordingCallback miniOrder = new RecordingCallback();
        PaymentManager.pendingPayments.put("42", miniOrder);
        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "{\"selfMiniApp\":true,\"payResult\":1,\"outTradeNo\":42}";
        PaymentManager.handleResult(mini);
        assertEquals("success;", miniOrder.events.toString());

        RecordingCallback stillPaying = new RecordingCallback();
        stillPaying.paying = true;
        PaymentManager.pendingPayments.put("c", stillPaying);
        WXLaunchMiniProgram.Resp recheck = new WXLaunchMiniProgram.Resp();
        recheck.extMsg = "wechat";
        PaymentManager.handleResult(recheck);
        assertEquals("success;confirm;", miniOrder.events.toString());
        assertEquals("", stillPaying.events.toString());
        assertEquals(false, PaymentManager.pendingPayments.containsKey("c"));
    }
}
