package g2probe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class G2ProbeTest {
    private void tryOpen(String name) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(name);
            Activity a = Robolectric.buildActivity(c, new Intent()).setup().get();
            ShadowLooper.idleMainLooper();
            View content = a.findViewById(android.R.id.content);
            content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 1080, 1920);
            System.out.println("PROBE OK " + name);
        } catch (Throwable t) {
            System.out.println("PROBE FAIL " + name + " " + t);
            StackTraceElement[] st = t.getStackTrace();
            for (int i = 0; i < Math.min(8, st.length); i++) System.out.println("PROBE   at " + st[i]);
            Throwable c = t.getCause();
            while (c != null) { System.out.println("PROBE   cause " + c); StackTraceElement[] s2=c.getStackTrace(); for (int i=0;i<Math.min(5,s2.length);i++) System.out.println("PROBE     at "+s2[i]); c = c.getCause(); }
        }
    }

    @Test
    public void probe() {
        Thread.setDefaultUncaughtExceptionHandler((th, e) -> System.out.println("PROBE BG " + e));
        tryOpen("com.galtenor.kxqp.gs.diamond.recharge.DiamondRechargeActivity");
        tryOpen("com.galtenor.kxqp.gs.ui.GameMallVipActivity");
        tryOpen("com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity");
        tryOpen("com.galtenor.kxqp.gs.ui.make_money.EditAlipayAccountActivity");
        tryOpen("com.galtenor.kxqp.gs.ui.make_money.MakeMoneyActivity");
        tryOpen("com.galtenor.kxqp.gs.ui.medal.AvatarFrameActivity");
        tryOpen("com.galtenor.kxqp.gs.ui.medal.GameCurrencyMallActivity");
        tryOpen("com.galtenor.kxqp.gs.ui.medal.MedalProgressActivity");
        tryOpen("com.galtenor.kxqp.gs.ui.medal.MedalWallActivity");
        tryOpen("com.galtenor.kxqp.gs.ui.medal.TaskCenterActivity");
        tryOpen("com.galtenor.kxqp.gs.ui.membershipvouchers.MembershipVouchersActivity");
        tryOpen("com.galtenor.kxqp.gs.ui.nyactivitys.LotteryActivity");
        tryOpen("com.galtenor.kxqp.gs.ui.nyactivitys.NewYearShareImageActivity");
        tryOpen("com.galtenor.kxqp.gs.ui.pay.ActivityVipDetail");
        tryOpen("com.galtenor.kxqp.gs.zhifu.GameBuyOpGoodsActivity");
        tryOpen("com.mibelor.gospace.wxapi.WXEntryActivity");
        tryOpen("com.mibelor.gospace.wxapi.WXPayEntryActivity");
        tryOpen("com.mibelor.splay.b32.wxapi.WXEntryActivity");
        tryOpen("com.mibelor.splay.b32.wxapi.WXPayEntryActivity");
        tryOpen("com.mibelor.splay.wxapi.WXEntryActivity");
        tryOpen("com.mibelor.splay.wxapi.WXPayEntryActivity");
        tryOpen("com.quick.sdk.passport.auth.PlatformActivity");
    }
}
