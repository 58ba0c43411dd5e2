package com.galtenor.kxqp.gs.ui.pay.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper;
import com.galtenor.kxqp.gs.ui.pay.VipGoodsRepository;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.zero.support.core.AppContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The VIP group page: one member page a tab under the group's header and purchase footer.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class VipGroupFragmentTest {

    @Before
    public void setUp() throws Exception {
        ServerUrls.apiHost = "http://127.0.0.1:9/";
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
        // The price list as the goods server sends it: a mobile package, a mobile PRO+ one, and the all-platform PRO+ list.
        VipGoodsBeanWrapper wrapper = new VipGoodsBeanWrapper();
        wrapper.list = new ArrayList<>(Arrays.asList(goods("m1", "30", false), goods("p1", "45", true)));
        wrapper.proList = new ArrayList<>(Arrays.asList(goods("a1", "98", false)));
        setRepository(new VipGoodsRepository(RuntimeEnvironment.getApplication()) {
            @Override
            public ResponseData<VipGoodsBeanWrapper> fetchGoods() {
                ResponseData<VipGoodsBeanWrapper> response = new ResponseData<>();
                response.data = wrapper;
                return response;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        setRepository(null);
    }

    @Test
    public void eachTabSellsItsPackagesAndTheFooterFollowsTheSelectedTab() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VipGroupFragment group = new VipGroupFragment();
        Bundle args = new Bundle();
        args.putString("entrance", "test");
        group.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, group).commitNow();
        ShadowLooper.idleMainLooper();

        assertEquals(2, group.pagerAdapter.getItemCount());
        VipMemberFragment mobile = (VipMemberFragment) group.pagerAdapter.createFragment(0);
        VipMemberFragment second = (VipMemberFragment) group.pagerAdapter.createFragment(1);
        waitFor(() -> loaded(mobile) && loaded(second));
        // Tab 0: the mobile packages; tab 1 (all-platform for a user without PRO+): the all-platform PRO+ list.
        assertEquals("[m1]", ids(mobile));
        assertEquals("[a1]", ids(second));
        assertTrue(group.purchaseFooter.isHost(mobile));

        group.viewPager.setCurrentItem(1, false);
        waitFor(() -> group.purchaseFooter.isHost(second));
        assertTrue(group.purchaseFooter.isHost(second));
        // The footer now prices the second tab's selected package.
        assertEquals("98.00", ((JSONObject) group.purchaseFooter.getTag()).getString("price"));
    }

    // The entry's coupon or VIP kind picks the first tab shown.
    @Test
    public void entryArgumentsPickTheFirstTab() {
        VipGroupFragment group = new VipGroupFragment();
        assertEquals(0, group.getEntryPageIndex(null));
        assertEquals(0, group.getEntryPageIndex(coupon("16")));
        assertEquals(2, group.getEntryPageIndex(coupon("20")));
        assertEquals(1, group.getEntryPageIndex(coupon("10")));
        Bundle vipType = new Bundle();
        vipType.putInt("vipType", 1);
        assertEquals(1, group.getEntryPageIndex(vipType));
        vipType.putInt("entry_type", 1);
        assertEquals(0, group.getEntryPageIndex(vipType));
    }

    private static Bundle coupon(String applicableGoods) {
        CouponBean coupon = new CouponBean();
        coupon.applicableGoods = applicableGoods;
        Bundle bundle = new Bundle();
        bundle.putParcelable("couponBean", coupon);
        return bundle;
    }

    private static VipGoodsBean goods(String id, String price, boolean mobilePro) {
        VipGoodsBean bean = new VipGoodsBean();
        bean.setId(id);
        bean.setPrice(price);
        bean.setOriginal(price);
        bean.mobilePro = mobilePro;
        return bean;
    }

    private static boolean loaded(VipMemberFragment page) {
        return page.pageContainer != null && page.pageContainer.findCard("member-package") != null;
    }

    @SuppressWarnings("unchecked")
    private static String ids(VipMemberFragment page) {
        List<String> ids = new ArrayList<>();
        for (JSONObject item : (List<JSONObject>) page.pageContainer.findCard("member-package").get("items")) {
            ids.add(item.getString("id"));
        }
        return ids.toString();
    }

    private static void setRepository(VipGoodsRepository repository) throws Exception {
        Field instance = VipGoodsRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, repository);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
