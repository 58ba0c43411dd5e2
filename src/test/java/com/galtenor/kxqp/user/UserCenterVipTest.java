package com.galtenor.kxqp.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.pay.ali.PayMoreCountsActivity;
import com.galtenor.kxqp.ui.AdvFeaturesNavActivity;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The old user center and its VIP pages: pay is not available in this build, so the user center
// offers no VIP or share-prize row and sends a user without VIP to the feature guide; both VIP pay
// pages ask a logged-out user to log in before any order is made.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class UserCenterVipTest {

    private static String nextScreen(Activity activity) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theUserCenterSendsAUserWithoutVipToTheFeatureGuide() {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class, new Intent()).setup().get();
        assertEquals(View.GONE, center.findViewById(R.id.rl_open_vip).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.rl_share_prize).getVisibility());
        assertEquals(View.VISIBLE, center.findViewById(R.id.rl_share_friend).getVisibility());

        center.findViewById(R.id.rl_lock_manager).performClick();
        assertEquals(AdvFeaturesNavActivity.class.getName(), nextScreen(center));
    }

    @Test
    public void theVipPayPagesAskALoggedOutUserToLogIn() {
        MyVipActivity vip = Robolectric.buildActivity(MyVipActivity.class, new Intent()).setup().get();
        vip.findViewById(R.id.tv_year_pay).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(vip));

        PayMoreCountsActivity pay = Robolectric.buildActivity(PayMoreCountsActivity.class, new Intent()).setup().get();
        pay.findViewById(R.id.monthRelative).performClick();
        assertEquals("\uffe56.80", ((TextView) pay.findViewById(R.id.moneyView)).getText().toString());
        pay.findViewById(R.id.pay_but).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(pay));
    }
}
