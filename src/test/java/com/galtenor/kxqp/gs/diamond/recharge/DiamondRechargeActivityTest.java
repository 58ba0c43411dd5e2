package com.galtenor.kxqp.gs.diamond.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.ui.pay.VipCardView;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.api.ApiManager2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The diamond recharge page as DiamondRechargeActivity.start opens it: the charge fragment sits in
// its container, and a tap on pay by a user who isn't signed in places no order.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class DiamondRechargeActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void rechargePageOpensAndPayingUnsignedGrantsNothing() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        DiamondRechargeActivity.start(app, 5, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        DiamondRechargeActivity page = Robolectric.buildActivity(DiamondRechargeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        ViewGroup container = page.findViewById(R.id.recharge_fragment);
        Fragment charge = page.getSupportFragmentManager().findFragmentById(R.id.recharge_fragment);
        assertTrue(charge instanceof DiamondChargeFragment);
        assertEquals(charge.getView(), container.getChildAt(0));
        View content = page.findViewById(android.R.id.content);
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        assertTrue(container.getHeight() > 0);

        charge.getView().findViewById(R.id.btn_pay).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("com.galtenor.user.account.ActivityLogin", next.getComponent().getClassName());
        assertFalse(UserInfoHelper.getInstance().isVip(app));
    }

    // Recreated (a rotation), the page keeps the one charge fragment that the fragment manager restores.
    @Test
    public void aRecreatedPageHoldsOneChargeFragment() {
        Application app = RuntimeEnvironment.getApplication();
        DiamondRechargeActivity.start(app, 5, 0);
        ActivityController<DiamondRechargeActivity> page = Robolectric.buildActivity(DiamondRechargeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        page.recreate();
        ShadowLooper.idleMainLooper();
        ViewGroup container = page.get().findViewById(R.id.recharge_fragment);
        assertEquals(1, container.getChildCount());
    }

    // Back from a page laid over it, the charge fragment wires the view it builds anew: its pay button answers
    // and its pack list has an adapter.
    @Test
    public void aChargeViewRebuiltFromTheBackStackIsWired() {
        Application app = RuntimeEnvironment.getApplication();
        DiamondRechargeActivity.start(app, 5, 0);
        DiamondRechargeActivity page = Robolectric.buildActivity(DiamondRechargeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        page.getSupportFragmentManager().beginTransaction()
                .replace(R.id.recharge_fragment, new Fragment()).addToBackStack(null).commit();
        page.getSupportFragmentManager().executePendingTransactions();
        page.getSupportFragmentManager().popBackStackImmediate();
        ShadowLooper.idleMainLooper();
        View charge = page.getSupportFragmentManager().findFragmentById(R.id.recharge_fragment).getView();
        charge.findViewById(R.id.btn_pay).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull("pay button answers", shadowOf(page).getNextStartedActivity());
        assertNotNull(((RecyclerView) charge.findViewById(R.id.diamond_list)).getAdapter());
    }

    // On a phone-sized screen the page reads top to bottom: the pay ways lie in the scrolling content (scrolled to,
    // they sit above the pay button), and the pay button spans the bottom with its words.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void payButtonSpansTheBottomBelowThePayWays() {
        Application app = RuntimeEnvironment.getApplication();
        DiamondRechargeActivity.start(app, 5, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        DiamondRechargeActivity page = Robolectric.buildActivity(DiamondRechargeActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View window = page.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);

        TextView pay = page.findViewById(R.id.btn_pay);
        int[] payAt = new int[2];
        pay.getLocationInWindow(payAt);
        assertEquals(app.getString(R.string.diamond_charge_and_pay), pay.getText().toString());
        // the hint over the packs reads on the page's white
        TextView best = page.findViewById(R.id.diamond_best_recommend);
        assertTrue(ColorUtils.calculateContrast(best.getCurrentTextColor(), Color.WHITE) >= 3);
        assertTrue("pay w=" + pay.getWidth() + " y=" + payAt[1], pay.isShown() && pay.isClickable()
                && pay.getWidth() > 900 && payAt[1] + pay.getHeight() <= 1920 && payAt[1] > 1500);
        View payWays = page.findViewById(R.id.pay_way_list);
        View scroll = (View) payWays.getParent().getParent();
        scroll.scrollTo(0, payWays.getTop());
        int[] waysAt = new int[2];
        payWays.getLocationInWindow(waysAt);
        assertTrue("pay ways y=" + waysAt[1], scroll instanceof NestedScrollView && waysAt[1] > 0 && waysAt[1] < payAt[1]);
    }

    // Three packs, the first picked by the server: a tap on the second checks its card, the one holding its price,
    // and unchecks the others.
    @Test
    public void pickingAPackChecksItsCardAlone() throws Exception {
        ApiManager2.setBaseUrl(server.url());
        server.answer("/diamond/get-config-list", "{\"code\":1,\"data\":{\"list\":["
                + "{\"id\":\"1\",\"num\":60,\"isSelected\":1},{\"id\":\"2\",\"num\":300},{\"id\":\"3\",\"num\":680}]}}");
        Application app = RuntimeEnvironment.getApplication();
        DiamondRechargeActivity.start(app);
        DiamondRechargeActivity page = Robolectric.buildActivity(DiamondRechargeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        RecyclerView packs = page.findViewById(R.id.diamond_list);
        for (int i = 0; i < 80 && packs.getChildCount() < 3; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        packs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 3; i++) {
            VipCardView card = packs.getChildAt(i).findViewById(R.id.item);
            assertEquals("pack " + i, i == 1, card.isChecked());
            assertTrue(card.findViewById(R.id.cost_money) != null);
        }
    }
}
