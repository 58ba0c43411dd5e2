package com.galtenor.kxqp.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class SwipeMainActivityTest {

    @Test
    public void menuPageHidesTheMenuWhenPausedAndClosesOnItsBroadcast() {
        ActivityController<SwipeMainActivity> controller = Robolectric.buildActivity(SwipeMainActivity.class).setup();
        Activity page = controller.get();
        assertFalse(page.isFinishing());

        controller.pause();
        Intent hide = shadowOf(page).getNextStartedService();
        assertEquals(SwipeServicer.class.getName(), hide.getComponent().getClassName());
        assertFalse(hide.getBooleanExtra("show", true));

        page.sendBroadcast(new Intent("other.package.action.close"));
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        page.sendBroadcast(new Intent(page.getPackageName() + ".action.close"));
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
    }
}
