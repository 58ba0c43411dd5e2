package com.galtenor.plugin.core;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Before a plug-in is attached, SliceCompatActivity opens as a plain AppCompatActivity with its manifest entry's theme.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SliceCompatActivityTest {
    @Test
    public void opensWithoutAPlugin() {
        SliceCompatActivity activity = Robolectric.buildActivity(SliceCompatActivity.class).setup().get();
        assertFalse(activity.isFinishing());
    }
}
