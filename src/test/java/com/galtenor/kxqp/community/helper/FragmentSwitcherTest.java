package com.galtenor.kxqp.community.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// Two pages added to a screen, switched with FragmentSwitcher.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class FragmentSwitcherTest {

    @Test
    public void showFragmentShowsThatPageAndHidesTheOther() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        screen.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, first).add(android.R.id.content, second).commitNow();

        new FragmentSwitcher(screen.getSupportFragmentManager(), new ArrayList<>(Arrays.asList(first, second))).showFragment(1);
        ShadowLooper.idleMainLooper();
        assertTrue(first.isHidden());
        assertFalse(second.isHidden());
    }
}
