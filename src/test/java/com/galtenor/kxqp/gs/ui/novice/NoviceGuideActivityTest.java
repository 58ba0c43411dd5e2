package com.galtenor.kxqp.gs.ui.novice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.android.spush.router.ActivityRouter;
import com.mibelor.ggspace.main.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The spotlight guide that the push route "novice/guide" opens: each tap on the overlay goes on a step, the last ends it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoviceGuideActivityTest {

    @Test
    public void pushRouteOpensTheGuideAndTapsWalkItToTheEnd() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityRouter.distribute(host, "activity://app/novice/guide");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NoviceGuideActivity.class.getName(), intent.getComponent().getClassName());

        AtomicBoolean completed = new AtomicBoolean();
        NoviceManager.getInstance(host).setFinishCallback(() -> completed.set(true));
        NoviceGuideActivity guide = Robolectric.buildActivity(NoviceGuideActivity.class, intent).setup().get();
        View overlay = guide.findViewById(R.id.guideView);
        // No home screen registered its views here, so each step shows without a spotlight and a tap goes on.
        for (int tap = 0; tap < 2 && !guide.isFinishing(); tap++) {
            assertTrue(overlay.isEnabled());
            overlay.performClick();
        }
        assertTrue(guide.isFinishing());
        assertTrue(completed.get());
    }
}
