package com.galtenor.kxqp.gs.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtenor.kxqp.gs.ui.GameMallVipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The in-game plugin opens this screen with a dialog id and the game's package; the screen shows
// that dialog over the game and closes with it.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class PluginDialogActivityTest {

    @Test
    public void displayEnhanceForAUserWithoutVipOpensTheVipMallAndClosesTheScreen() {
        Intent intent = new Intent()
                .putExtra("dialog_id", PluginDialogActivity.DIALOG_ID_DISPLAY_ENHANCE)
                .putExtra("pkg", "com.example.game");
        PluginDialogActivity activity =
                Robolectric.buildActivity(PluginDialogActivity.class, intent).setup().get();

        Intent mall = shadowOf(activity).getNextStartedActivity();
        assertNotNull(mall);
        assertEquals(GameMallVipActivity.class.getName(), mall.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
