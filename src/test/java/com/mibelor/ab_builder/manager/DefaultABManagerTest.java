package com.mibelor.ab_builder.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zero.support.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class DefaultABManagerTest {

    @Test
    public void storedBranchesSelectUsableBranchesAndQueriesFallBackToTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        app.getSharedPreferences("global_config", 0).edit().putString("sp_key_save_native_ab_info",
                "[{\"key\":\"O\",\"value\":2},{\"key\":\"S\",\"value\":1},{\"key\":\"B\",\"value\":0}]").commit();

        DefaultABManager ab = DefaultABManager.getInstance();
        // O: branch 2 is in its mask, so the stored branch is taken
        assertTrue(ab.isAbEnabled("O", 2));
        assertFalse(ab.isAbEnabled("O", 0));
        assertTrue(ab.isAb("O_2"));
        // S: only branch 0 is usable, so the stored branch 1 is ignored and the default answers
        assertFalse(ab.isAbEnabled("S", 1));
        assertTrue(ab.isAbEnabled("S", 0));
        // B: fixed at branch 1 from the start
        assertTrue(ab.isAbEnabled("B", 1));
        assertFalse(ab.isAbEnabled("B", 0));
        // A: nothing stored; asking for branch 1 first does not select it, the default 0 is selected
        assertFalse(ab.isAbEnabled("A", 1));
        assertTrue(ab.isAbEnabled("A", 0));
        assertFalse(ab.isAb("unknown_1"));
    }
}
