package com.galtenor.kxqp.gs.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

// The feedback form's "choose the game" step: it lists the space's games and hands the chosen one back.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class FeedbackSelectAppActivityTest {

    @Test
    public void theChosenGameGoesBackToTheForm() {
        Application app = RuntimeEnvironment.getApplication();
        GaltenorAppInfo game = new GaltenorAppInfo();
        game.setAppPackageName("com.example.game");
        game.setAppName("Example Game");
        game.setPath(app.getFilesDir() + "/game/base.apk");
        AppRepository.getInstance(app).addApp(game);

        FeedbackSelectAppActivity picker = Robolectric.buildActivity(FeedbackSelectAppActivity.class,
                new Intent(app, FeedbackSelectAppActivity.class)).setup().get();
        GridView grid = (GridView) ViewFinder.getInstance(picker).findViewByName("feedback_select_app_gird", picker.getWindow().getDecorView());
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        assertTrue(picker.isFinishing());
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        GaltenorAppInfo chosen = shadow.getResultIntent().getParcelableExtra("app_info");
        assertEquals("com.example.game", chosen.getAppPackageName());
    }
}
