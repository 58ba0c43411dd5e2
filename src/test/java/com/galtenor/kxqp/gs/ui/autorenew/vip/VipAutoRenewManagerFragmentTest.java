package com.galtenor.kxqp.gs.ui.autorenew.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.bean.VipAutoRenewInfo;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The VIP auto-renew page: the user's contract comes from the server (this machine here, where
// nothing listens); a failed load says so and offers no cancel; an active contract shows its
// details and a cancel that the server refuses is reported as failed, leaving the contract on.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class VipAutoRenewManagerFragmentTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        ApiManager2.init("http://127.0.0.1:9/");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private TextView waitForText(int id) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            View content = activity.findViewById(android.R.id.content);
            content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 1080, 1920);
            TextView view = activity.findViewById(id);
            if (view != null) {
                return view;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void contractLoadsAndARefusedCancelLeavesItOn() throws Exception {
        VipAutoRenewManagerFragment fragment = new VipAutoRenewManagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextView status = waitForText(R.id.tv_auto_renew_status);
        assertNotNull(status);
        assertEquals(activity.getString(R.string.vip_auto_renew_load_failed), status.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_cancel_auto_renew).getVisibility());

        VipAutoRenewInfo info = new VipAutoRenewInfo();
        info.isAuto = 1;
        info.title = "Monthly VIP";
        info.price = "15";
        info.nextPayDate = "2027-01-15";
        fragment.refreshPage(fragment.model.buildPage(activity, Response.success(info)));
        waitForText(R.id.tv_auto_renew_status);
        status = activity.findViewById(R.id.tv_auto_renew_status);
        assertEquals(activity.getString(R.string.vip_auto_renew_on), status.getText().toString());
        assertEquals("Monthly VIP", ((TextView) activity.findViewById(R.id.tv_auto_renew_title)).getText().toString());
        assertEquals(activity.getString(R.string.vip_auto_renew_next_date, "2027-01-15"),
                ((TextView) activity.findViewById(R.id.tv_auto_renew_next_date)).getText().toString());
        View cancel = activity.findViewById(R.id.btn_cancel_auto_renew);
        assertEquals(View.VISIBLE, cancel.getVisibility());

        cancel.performClick();
        String failed = activity.getString(R.string.cancel_failed);
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                ShadowToast.getTextOfLatestToast().startsWith(failed));
        waitForText(R.id.tv_auto_renew_status);
        assertEquals(activity.getString(R.string.vip_auto_renew_on),
                ((TextView) activity.findViewById(R.id.tv_auto_renew_status)).getText().toString());
    }
}
