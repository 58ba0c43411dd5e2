package com.galtenor.kxqp.gs.ui.pay.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.zhifu.PayErrorMessages;
import com.galtenor.kxqp.gs.zhifu.PaymentProvider;
import com.mibelor.payment.PaymentRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The VIP purchase page (GameMallVipActivity > FlowFragment > VipMemberFragment) and its payment.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class VipMemberFragmentTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void vipPageOpensWithoutGoodsWhileTheServerIsUnreachable() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        VipUtil.openGameMallVip(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        GameMallVipActivity page = Robolectric.buildActivity(GameMallVipActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        VipMemberFragment vip = (VipMemberFragment) FlowManager.fragments.get(FlowManager.findVipFragmentIndex());
        waitFor(() -> vip.pageContainer != null && vip.pageContainer.getCardCount() > 0);

        assertEquals(-1, vip.pageContainer.getCardIndex("member-package"));
        assertFalse(UserInfoHelper.getInstance().isVip(app));
    }

    // A switch request (the broadcast FlowFragment listens for) moves the VIP page's pager to the make-money tab.
    @Test
    public void switchBroadcastOpensTheMakeMoneyTab() {
        Application app = RuntimeEnvironment.getApplication();
        VipUtil.openGameMallVip(app);
        GameMallVipActivity page = Robolectric.buildActivity(GameMallVipActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        app.sendBroadcast(new Intent(app.getPackageName() + ".action.switch.child.fragment").putExtra("childIndex", 1));
        ShadowLooper.idleMainLooper();

        androidx.viewpager.widget.ViewPager pager = page.findViewById(com.mibelor.ggspace.main.R.id.viewPager);
        assertEquals(FlowManager.findMakeMoneyFragmentIndex(), pager.getCurrentItem());
    }

    // The order as VipMemberFragment.doPay sends it: the charge server can't be reached, so it fails and no VIP is set.
    @Test
    public void vipPurchaseEndsUnpaidAndGrantsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StringBuilder events = new StringBuilder();
        // The pay-way popup's channel list (PayChannelList2) touches PaymentProvider first, which registers it.
        PaymentProvider.INSTANCE.getClass();
        VipGoodsBean goods = new VipGoodsBean();
        goods.setGoodsType(1);
        new PaymentRequest.Builder().setContext(activity).setLifecycle(activity.getLifecycle())
                .setChannel(2).setPayType(1).setPayMethod(2).setOrderId("").setGoods(goods)
                .setCallback(new PayErrorMessages() {
                    @Override public void onChargeReady() { events.append("charge;"); }
                    @Override public void onPaid() { events.append("paid;"); }
                    @Override public void onFail(int code, String message) { events.append("fail;"); }
                    @Override public void onCancelled() { events.append("cancel;"); }
                    @Override public boolean checkResult() { return false; }
                }).toPay();
        waitFor(() -> events.length() > 0);

        assertEquals("fail;", events.toString());
        assertFalse(UserInfoHelper.getInstance().isVip(app));
    }

    // The VIP page's benefit card opens the privilege list; its open button closes it.
    @Test
    public void vipDetailListsThePrivilegesAndCloses() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.startActivity(new Intent(host, com.galtenor.kxqp.gs.ui.pay.ActivityVipDetail.class));
        com.galtenor.kxqp.gs.ui.pay.ActivityVipDetail detail = Robolectric.buildActivity(
                com.galtenor.kxqp.gs.ui.pay.ActivityVipDetail.class, shadowOf(host).getNextStartedActivity()).setup().get();
        android.widget.ListView list = detail.findViewById(com.mibelor.ggspace.main.R.id.lv_detail);
        assertEquals(5, list.getAdapter().getCount());
        detail.findViewById(com.mibelor.ggspace.main.R.id.btn_open).performClick();
        assertEquals(true, detail.isFinishing());
    }
}
