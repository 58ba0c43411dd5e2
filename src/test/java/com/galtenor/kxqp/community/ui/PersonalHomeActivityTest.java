package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// A user's home page as an avatar tap opens it (PersonalHomeActivity.start with the user's rid).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class PersonalHomeActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void homePageHostsTheProfileOfTheRidItWasOpenedFor() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalHomeActivity.start(caller, 1234);
        Intent intent = shadowOf(caller).getNextStartedActivity();

        PersonalHomeActivity home = Robolectric.buildActivity(PersonalHomeActivity.class, intent).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(page instanceof PersonalHomeFragment);
        assertEquals(1234, page.getArguments().getInt("target_rid"));
        assertTrue(page.isResumed());
        for (Throwable t : background) t.printStackTrace();
    }
}
