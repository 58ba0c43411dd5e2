package com.galtenor.kxqp.gs.ui.novice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.ui.banner.AppListsData;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The novice label page: the games and apps picked there become the rows of the interest apps page.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoviceLabelFlowTest {

    private static GaltenorAppInfo app(String pkg, String name, int downloadStatus) {
        GaltenorAppInfo app = new GaltenorAppInfo(pkg, downloadStatus);
        app.appName = name;
        return app;
    }

    @Test
    public void pickedGamesBecomeTheInterestAppsAndSkipClosesBothPages() {
        NoviceLabelActivity label = Robolectric.buildActivity(NoviceLabelActivity.class).setup().get();
        // What the presenter hands the page once the store's recommendation is loaded.
        AppListsData lists = new AppListsData();
        lists.games.add(app("com.example.first", "First game", 0));
        lists.games.add(app("com.example.second", "Second game", 2));
        lists.apps.add(app("com.example.tool", "A tool", 0));
        label.bindAppLists(lists);
        ShadowLooper.idleMainLooper();

        GridView games = label.findViewById(R.id.game_list);
        assertEquals(2, games.getAdapter().getCount());
        games.getAdapter().getView(1, null, games).performClick();
        label.findViewById(R.id.btn_next).performClick();

        Intent next = shadowOf(label).getNextStartedActivity();
        assertEquals(InterestAppActivity.class.getName(), next.getComponent().getClassName());
        InterestAppActivity interest = Robolectric.buildActivity(InterestAppActivity.class, next).setup().get();
        ListView gameRows = interest.findViewById(R.id.game_list);
        assertEquals(1, gameRows.getAdapter().getCount());
        View row = gameRows.getAdapter().getView(0, null, gameRows);
        assertEquals("Second game", ((TextView) row.findViewById(R.id.tv_interest_app_name)).getText().toString());
        // Nothing was picked from the apps: that part of the page is hidden.
        assertEquals(View.GONE, interest.findViewById(R.id.app_list).getVisibility());

        interest.findViewById(R.id.btn_skip).performClick();
        assertTrue(interest.isFinishing());
        assertTrue(label.isFinishing());
    }
}
