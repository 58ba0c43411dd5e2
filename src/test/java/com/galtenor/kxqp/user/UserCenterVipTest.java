package com.galtenor.kxqp.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.pay.ali.PayMoreCountsActivity;
import com.galtenor.kxqp.ui.AdvFeaturesNavActivity;
import com.galtenor.kxqp.ui.LockAppActivity;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    // A VIP's lock row sends "show_lock_app" (UserCenterActivity case 16): it opens the password pad
    // (LockAppActivity), which then opens the target lock list.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theLockActionOpensThePasswordPad() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(app.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("targetActivity", "com.galtenor.kxqp.ui.LockActivity");
        intent.putExtras(bundle);
        ActivityInfo screen = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(LockAppActivity.class.getName(), screen.name);

        Activity lock = Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class), intent).setup().get();
        View root = lock.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View pad = lock.findViewById(R.id.gridview_num);
        assertTrue("pad " + pad.getHeight(), pad.isShown() && pad.getHeight() > 0);
        // no password is set yet: the pad sets one, so the forgot-password link isn't offered
        assertFalse(lock.findViewById(R.id.forget_text).isShown());
    }
}
