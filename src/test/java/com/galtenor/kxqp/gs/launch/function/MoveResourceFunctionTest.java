package com.galtenor.kxqp.gs.launch.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.galtenor.kxqp.api.response.GameAttrsResponse;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The launch's resource move: which file each configured resource goes to.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoveResourceFunctionTest {

    @Test
    public void aFileMovedIntoAFolderKeepsItsName() {
        Context context = RuntimeEnvironment.getApplication();
        String folder = context.getFilesDir() + "/gameplugins/com.example.game/obb/";
        GameAttrsResponse.Resource resource = new GameAttrsResponse.Resource();
        resource.src = "/sdcard/Android/obb/com.example.game/main.1.com.example.game.obb";
        resource.dest = folder;

        new MoveResourceFunction2().groupResources(context, Collections.singletonList(resource), false);
        assertEquals(folder + "main.1.com.example.game.obb", resource.dest);
    }
}
