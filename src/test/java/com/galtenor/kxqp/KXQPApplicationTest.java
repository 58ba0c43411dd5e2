package com.galtenor.kxqp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.github.prototypez.service.main.IMainRouter;
import com.zero.support.core.AppContext;

import io.github.prototypez.appjoint.AppJoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The program's start: the manifest's application sets up the main process and the services its screens look up.
@RunWith(RobolectricTestRunner.class)
public class KXQPApplicationTest {

    @Test
    public void applicationStartSetsUpTheMainProcessAndItsServices() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof KXQPApplication);
        assertSame(app, AppContext.getApplication());
        assertNotNull(AppJoint.service(IMainRouter.class));
    }
}
