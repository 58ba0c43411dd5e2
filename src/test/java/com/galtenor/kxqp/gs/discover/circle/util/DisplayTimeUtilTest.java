package com.galtenor.kxqp.gs.discover.circle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class DisplayTimeUtilTest {

    @Test
    public void commentTimesShowTheLargestWholeUnit() {
        Context ctx = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis() / 1000;
        assertEquals("Just now", DisplayTimeUtil.convertTime(ctx, now - 30));
        assertEquals("1 minutes ago", DisplayTimeUtil.convertTime(ctx, now - 90));
        assertEquals("23 hours ago", DisplayTimeUtil.convertTime(ctx, now - 86340));
        assertEquals("3 months ago", DisplayTimeUtil.convertTime(ctx, now - 90L * 86400));
        assertEquals("30 years ago", DisplayTimeUtil.convertTime(ctx, now - 360L * 30 * 86400));
    }

    @Test
    public void aCommentFromTwoYearsAgoShowsYears() {
        Context ctx = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis() / 1000;
        assertEquals("2 years ago", DisplayTimeUtil.convertTime(ctx, now - 2L * 12 * 30 * 86400));
    }

    @Test
    public void coGamerIsOnlineWithinTheFirstMinute() {
        long now = 1_700_000_000L;
        assertTrue(DisplayTimeUtil.isOnline(now - 10, now));
        assertFalse(DisplayTimeUtil.isOnline(now - 3600, now));
    }
}
