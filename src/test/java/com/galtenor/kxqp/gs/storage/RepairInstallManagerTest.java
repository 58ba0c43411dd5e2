package com.galtenor.kxqp.gs.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtenor.kxqp.gs.bean.RepairBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A repair install is noted before the game installs (GameInstallDelegate) and taken off the list when it is done.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class RepairInstallManagerTest {

    @Test
    public void finishingOneRepairKeepsTheGameWhoseNameStartsTheSame() {
        Application app = RuntimeEnvironment.getApplication();
        RepairInstallManager.addForInstall(app, new RepairBean("com.example.game.hd",
                "/data/app/com.example.game.hd/base.apk", false, false).toString());
        RepairInstallManager.addForInstall(app, new RepairBean("com.example.game",
                "/data/app/com.example.game/base.apk", false, true).toString());

        assertTrue(RepairInstallManager.delForInstall(app, "com.example.game"));
        assertFalse(RepairInstallManager.isRepairInstalled(app, "com.example.game"));
        assertTrue(RepairInstallManager.isRepairInstalled(app, "com.example.game.hd"));
    }
}
