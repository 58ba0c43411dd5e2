package com.galtenor.kxqp.gs.ui.MyVoucher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.bean.CouponBean;
import com.mibelor.ggspace.main.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The coupon list shows the coupons the app saved last time; the unreachable server leaves them in place.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class MyVoucherActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void savedCouponsAreListed() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        CouponBean first = new CouponBean();
        first.id = "c1";
        CouponBean second = new CouponBean();
        second.id = "c2";
        CouponUtil.saveVouchers(app, Arrays.asList(first, second), 2);

        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MyVoucherActivity.start(host);
        MyVoucherActivity vouchers = Robolectric.buildActivity(MyVoucherActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView list = vouchers.findViewById(R.id.voucher_recycler_layout);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
