package com.galtenor.kxqp.community.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class ClickGuardTest {

    @Test
    public void secondTapOnTheSameViewWithinHalfASecondIsDropped() {
        View like = new View(RuntimeEnvironment.getApplication());
        View share = new View(RuntimeEnvironment.getApplication());

        assertFalse(ClickGuard.isFastClick(like));
        assertTrue(ClickGuard.isFastClick(like));
        assertFalse(ClickGuard.isFastClick(share));
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertFalse(ClickGuard.isFastClick(share));
    }
}
