package com.galtenor.kxqp.gs.ui.pay.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.gs.ui.pay.VipGoodsRepository;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.zhifu.PayErrorMessages;
import com.galtenor.kxqp.gs.zhifu.PaymentProvider;
import com.mibelor.ggspace.main.R;
import com.mibelor.payment.PaymentRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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

    // After the make-money tab, a switch request for the VIP tab brings the VIP page back.
    @Test
    public void switchBroadcastReturnsToTheVipTab() {
        Application app = RuntimeEnvironment.getApplication();
        VipUtil.openGameMallVip(app);
        GameMallVipActivity page = Robolectric.buildActivity(GameMallVipActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        String action = app.getPackageName() + ".action.switch.child.fragment";
        app.sendBroadcast(new Intent(action).putExtra("childIndex", 1));
        ShadowLooper.idleMainLooper();
        app.sendBroadcast(new Intent(action).putExtra("childIndex", 0));
        ShadowLooper.idleMainLooper();

        androidx.viewpager.widget.ViewPager pager = page.findViewById(com.mibelor.ggspace.main.R.id.viewPager);
        assertEquals(FlowManager.findVipFragmentIndex(), pager.getCurrentItem());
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

    // At phone size the VIP page lists its packages, each card as tall as what it shows, with the pay bar on the
    // first screen; a tap on the bar asks for the agreement first, and nothing is bought.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void vipPageShowsItsPackagesAndATappablePayBarOnTheFirstScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The price list as the goods server sends it (its answer is decrypted with a hidden key).
        VipGoodsBeanWrapper wrapper = new VipGoodsBeanWrapper();
        wrapper.list = new ArrayList<>(Arrays.asList(goods("m1", "30"), goods("m3", "78")));
        setGoodsRepository(new VipGoodsRepository(app) {
            @Override
            public ResponseData<VipGoodsBeanWrapper> fetchGoods() {
                ResponseData<VipGoodsBeanWrapper> response = new ResponseData<>();
                response.data = wrapper;
                return response;
            }
        });
        try {
            VipUtil.openGameMallVip(app);
            GameMallVipActivity page = Robolectric.buildActivity(GameMallVipActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().visible().get();
            ShadowLooper.idleMainLooper();
            VipMemberFragment vip = (VipMemberFragment) FlowManager.fragments.get(FlowManager.findVipFragmentIndex());
            waitFor(() -> vip.pageContainer != null && vip.pageContainer.findCard("member-package") != null);
            android.view.View screen = page.getWindow().getDecorView();
            screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);

            androidx.recyclerview.widget.RecyclerView packages = vip.getView().findViewById(R.id.vip_member_package_recycler_view);
            assertEquals(2, packages.getChildCount());
            android.view.View card = packages.getChildAt(0);
            int[] cardAt = new int[2];
            card.getLocationInWindow(cardAt);
            assertTrue("card of " + card.getHeight() + " px", card.getHeight() > 0 && card.getHeight() < 1920 / 3);
            android.view.View pay = vip.getView().findViewById(R.id.open_vip_button_layout);
            int[] payAt = new int[2];
            pay.getLocationInWindow(payAt);
            assertTrue("pay bar at " + payAt[1] + ", card ends at " + (cardAt[1] + card.getHeight()),
                    pay.isShown() && cardAt[1] + card.getHeight() <= payAt[1] && payAt[1] + pay.getHeight() <= 1920);

            pay.performClick();
            assertEquals(app.getString(R.string.please_check_protocol_vip), ShadowToast.getTextOfLatestToast());
            assertFalse(UserInfoHelper.getInstance().isVip(app));
        } finally {
            setGoodsRepository(null);
        }
    }

    // Before a purchase the real-name dialog asks an unverified user for name and ID, top to bottom, and the
    // purchase waits.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void realNameDialogBeforeAPaymentReadsTopToBottom() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] paid = {false};
        // As VipMemberFragment.onPayChannelSelected asks before it pays.
        com.galtenor.kxqp.util.RealNameGuard.checkAntiAddiction(activity, () -> paid[0] = true, true, "会员购买页", null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.view.View panel = dialog.findViewById(R.id.title_tv).getRootView();
        panel.measure(android.view.View.MeasureSpec.makeMeasureSpec(900, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.AT_MOST));
        panel.layout(0, 0, 900, panel.getMeasuredHeight());

        int[] ids = {R.id.title_tv, R.id.content_tv, R.id.real_name_et, R.id.id_number_et, R.id.ll_portocol, R.id.commit_tv};
        int lastBottom = 0;
        for (int id : ids) {
            android.view.View view = dialog.findViewById(id);
            if (id == R.id.ll_portocol && view.getVisibility() == android.view.View.GONE) {
                continue;  // the agreement row, which an A/B switch hides
            }
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(view.getResources().getResourceEntryName(id) + " at " + at[1] + ", above it ends at " + lastBottom,
                    view.isShown() && view.getHeight() > 0 && at[1] >= lastBottom);
            lastBottom = at[1] + view.getHeight();
        }
        assertEquals(app().getString(R.string.change_phone_name_hint),
                ((android.widget.EditText) dialog.findViewById(R.id.real_name_et)).getHint().toString());
        assertFalse(paid[0]);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static VipGoodsBean goods(String id, String price) {
        VipGoodsBean bean = new VipGoodsBean();
        bean.setId(id);
        bean.title = id;
        bean.setPrice(price);
        bean.setOriginal(price);
        return bean;
    }

    private static void setGoodsRepository(VipGoodsRepository repository) throws Exception {
        java.lang.reflect.Field instance = VipGoodsRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, repository);
    }
}
