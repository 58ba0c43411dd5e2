package com.mibelor.gspace.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// WeChat Pay's callback screen: a pay result is rebroadcast to this app only; other replies are dropped.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WXPayEntryActivityTest {

    @Test
    public void payResultIsRebroadcastAndTheScreenCloses() {
        Application app = RuntimeEnvironment.getApplication();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp cancelled = new PayResp();
        cancelled.prepayId = "prepay-7";
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancelled);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent result = sent.get(0);
        assertEquals(app.getPackageName() + ".action.payresult", result.getAction());
        assertEquals(app.getPackageName(), result.getPackage());
        assertEquals("prepay-7", result.getStringExtra("prepayId"));
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, result.getIntExtra("result", 0));
        assertTrue(entry.isFinishing());

        WXPayEntryActivity second = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        second.onResp(new SendAuth.Resp());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertTrue(second.isFinishing());
    }
}
