package com.galtenor.kxqp.gs.ui.pay.member.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.google.gson.Gson;
import com.zero.support.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import vipinfo.PriceInfo;

// The price line of the VIP purchase dialog: an auto-renew package pays its first-period price
// with the full price shown as the original; other goods show one price only.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExportPurchaseVipViewModelTest {

    @Test
    public void autoRenewPaysTheFirstPeriodPrice() {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        ExportPurchaseVipViewModel viewModel = new ExportPurchaseVipViewModel(RuntimeEnvironment.getApplication());

        VipGoodsBean autoRenew = new Gson().fromJson(
                "{\"is_series\":\"1\",\"periodical_first_price\":\"15\"}", VipGoodsBean.class);
        autoRenew.setPrice("30");
        viewModel.updatePriceInfo(autoRenew, null);
        ShadowLooper.idleMainLooper();
        PriceInfo info = viewModel.getPriceInfo().getValue();
        assertEquals("15.00", info.getPrice());
        assertEquals("30.00", info.getOriginPrice());
        assertTrue(info.getAutoRenew());

        VipGoodsBean month = new VipGoodsBean();
        month.setPrice("30");
        viewModel.updatePriceInfo(month, null);
        ShadowLooper.idleMainLooper();
        info = viewModel.getPriceInfo().getValue();
        assertEquals("30.00", info.getPrice());
        assertEquals("", info.getOriginPrice());
        assertFalse(info.getAutoRenew());
    }
}
