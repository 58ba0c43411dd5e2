package com.galtenor.kxqp.gs.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import purchase.PurchaseHost;

// The VIP purchase footer hands its page a payment channel only once its checks pass: a channel
// must be offered and picked, and the service agreement must be ticked.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipMemberPurchaseFooterTest {

    public static class HostFragment extends Fragment implements PurchaseHost {
        PaymentChannel selected;

        @Override
        public void onPayChannelSelected(@NonNull PaymentChannel channel) {
            selected = channel;
        }
    }

    // The purchase button's white word reads on its orange ground, the one the VIP page's pay bar, the VIP-expired
    // dialog's button and the purchase footer's Open VIP share.
    @Test
    public void purchaseButtonsWordReadsOnItsOrangeGround() {
        VipMemberPurchaseFooter<HostFragment> footer = new VipMemberPurchaseFooter<>(RuntimeEnvironment.getApplication());
        TextView purchase = footer.findViewById(R.id.tv_purchase);
        int ground = ((GradientDrawable) purchase.getBackground()).getColor().getDefaultColor();
        assertTrue(ColorUtils.calculateContrast(purchase.getCurrentTextColor(), ground) >= 3);
    }

    @Test
    public void purchaseReachesThePageOnlyWithAChannelAndTheAgreement() {
        Application app = RuntimeEnvironment.getApplication();
        VipMemberPurchaseFooter<HostFragment> footer = new VipMemberPurchaseFooter<>(app);
        HostFragment host = new HostFragment();
        footer.setHost(host);

        footer.setPaymentChannels(null);
        footer.onPurchaseClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.select_pay_way_notice), ShadowToast.getTextOfLatestToast());

        PaymentChannel wechat = new PaymentChannel(1, 2, 1, "WeChat", 0, 0, null);
        footer.setPaymentChannels(Collections.singletonList(wechat));
        footer.onPurchaseClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.please_check_protocol_vip), ShadowToast.getTextOfLatestToast());
        assertNull(host.selected);

        ((CheckBox) footer.findViewById(R.id.cb_protocol)).setChecked(true);
        footer.onPurchaseClick();
        assertSame(wechat, host.selected);
    }
}
