package com.galtenor.kxqp.gs.ui.pay.member.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper;
import com.galtenor.kxqp.gs.ui.pay.VipGoodsRepository;
import com.galtenor.kxqp.gs.ui.view.VipMemberPurchaseFooter;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.AppContext;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The all-platform VIP page opens with its PRO/VIP benefit table; paying before a package is
// picked only asks for a package (no order).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipPlatformFragmentTest {

    @Before
    public void setUp() {
        // The coupon and channel server is this machine, where nothing listens.
        ServerUrls.apiHost = "http://127.0.0.1:9/";
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void opensWithBenefitTableAndAsksForPackageBeforePaying() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VipMemberPurchaseFooter<VipPlatformFragment> footer = new VipMemberPurchaseFooter<>(activity);
        VipPlatformFragment fragment = VipPlatformFragment.Companion.newInstance(new Bundle(), null, footer);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        LinearLayout benefits = fragment.requireView().findViewById(R.id.ll_benefits_container);
        assertEquals(15, benefits.getChildCount());
        // Row 2, rapid delivery: PRO+ only.
        View rapid = benefits.getChildAt(1);
        assertEquals("Rapid delivery", ((TextView) rapid.findViewById(R.id.tv_benefit_name)).getText().toString());
        assertEquals(View.VISIBLE, rapid.findViewById(R.id.iv_pro_check).getVisibility());
        assertEquals(View.GONE, rapid.findViewById(R.id.iv_vip_check).getVisibility());
        assertEquals(View.VISIBLE, rapid.findViewById(R.id.tv_vip_support).getVisibility());

        fragment.onPayChannelSelected(new PaymentChannel(1, 2, 1, "wechat", 0, 0, null));
        ShadowLooper.idleMainLooper();
        assertEquals("请选择会员套餐~", ShadowToast.getTextOfLatestToast());
    }

    // A failed answer of the goods server that still carries a price list is shown as an error, not as goods.
    @Test
    public void aFailedGoodsAnswerIsAnErrorNotAList() throws Exception {
        VipGoodsBeanWrapper wrapper = new VipGoodsBeanWrapper();
        wrapper.list = new ArrayList<>();
        Field instance = VipGoodsRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new VipGoodsRepository(RuntimeEnvironment.getApplication()) {
            @Override
            public ResponseData<VipGoodsBeanWrapper> fetchGoods() {
                ResponseData<VipGoodsBeanWrapper> response = new ResponseData<>();
                response.code = -1;
                response.msg = "busy";
                response.data = wrapper;
                return response;
            }
        });
        try {
            VipPlatformViewModel viewModel = new VipPlatformViewModel();
            for (int i = 0; i < 100 && viewModel.getError().getValue() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("busy", viewModel.getError().getValue());
            assertNull(viewModel.getWrapper().getValue());
        } finally {
            instance.set(null, null);
        }
    }
}
