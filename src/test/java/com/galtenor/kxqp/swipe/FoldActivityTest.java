package com.galtenor.kxqp.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The swipe launcher's folder: it lists the space's games; a tap asks to start the game, Cancel only closes the question.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class FoldActivityTest {

    @Test
    public void aTappedGameIsStartedOnlyWhenTheQuestionIsConfirmed() {
        Application app = RuntimeEnvironment.getApplication();
        GaltenorAppInfo game = new GaltenorAppInfo();
        game.setAppPackageName("com.example.game");
        game.setAppName("Example Game");
        game.setPath(app.getFilesDir() + "/game/base.apk");
        AppRepository.getInstance(app).addApp(game);

        Activity fold = Robolectric.buildActivity(FoldActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = fold.findViewById(ResourceUtil2.getId(fold, "lv"));
        assertEquals(1, list.getAdapter().getCount());
        View dialog = fold.findViewById(ResourceUtil2.getId(fold, "ll_folder_dialog"));

        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        fold.findViewById(ResourceUtil2.getId(fold, "bt_cancel")).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        assertFalse(fold.isFinishing());

        list.getAdapter().getView(0, null, list).performClick();
        fold.findViewById(ResourceUtil2.getId(fold, "bt_sure")).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        assertTrue(fold.isFinishing());
    }
}
