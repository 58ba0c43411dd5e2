package com.galtenor.kxqp.community.widgets.dialog;

import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.community.helper.SensitiveWordDialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The comment's sensitive-word warning over a screen that is recreated (a rotation): its actions belong to the old
// screen, so the warning does not come back.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class SensitiveWordDialogTest {

    @Test
    public void shownWarningIsClosedWhenTheScreenIsRecreated() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        SensitiveWordDialogHelper.showSensitiveWordDialog(host.get().getSupportFragmentManager(), () -> { }, () -> { });
        ShadowLooper.idleMainLooper();
        host.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("SensitiveWordDialog"));
    }
}
