package com.galtenor.kxqp.gs.abhelper;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.zero.support.core.AppContext;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The game updates the AG test keeps from the home list's update check.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbTestAgHelperTest {

    // A game whose update was ignored and that is updated since has no new version left to ignore.
    @Test
    public void anUpdatedGameLeavesThePendingUpdates() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        AbTestAgHelper.INSTANCE.checkUpdateInfos(Collections.singletonList(
                new AbTestAgHelper.UpdateInfo("com.example.game", true, 5)));
        AbTestAgHelper.INSTANCE.saveIgnoredVersion("com.example.game");
        AbTestAgHelper.INSTANCE.checkUpdateInfos(Collections.singletonList(
                new AbTestAgHelper.UpdateInfo("com.example.game", false, 0)));
        assertFalse(AbTestAgHelper.INSTANCE.isUpdateIgnored(app, "com.example.game"));
    }
}
