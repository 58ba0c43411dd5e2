package com.galtenor.kxqp.gs.gamelanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.bean.LanguagePackageInfo;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// A game's language switch, opened the way the game menu opens it (the game's floating ball adds what the game
// supports); the language server is not reachable here.
@Config(application = com.galtenor.kxqp.KeyedApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class LanguageChangeActivityTest {
    private static final int[] WHOLE = {R.id.select_tv_left, R.id.select_tv_right};
    private static final int[] PAGE = {R.id.select_content_screen, R.id.from_language_more, R.id.to_language_more, R.id.page_language};

    private LanguageChangeActivity open(boolean wholePackage, boolean pageTrans) {
        Application app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        GaltenorAppInfo game = new GaltenorAppInfo("com.example.game", 0);
        game.setAppName("Test Game");
        AppRepository.getInstance(app).addApp(game);
        AppRepository.getInstance(app).removeLanguagePackageInfo("com.example.game");  // the repository outlives a test
        Activity menuPage = Robolectric.buildActivity(Activity.class).setup().get();
        LanguageChangeActivity.launch(menuPage, "com.example.game");
        Intent open = shadowOf(menuPage).getNextStartedActivity()
                .putExtra("isSupportLanguage", wholePackage).putExtra("isSupportScreenTrans", pageTrans);
        LanguageChangeActivity page = Robolectric.buildActivity(LanguageChangeActivity.class, open).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return page;
    }

    // each view is on screen with its word, or (shown false) not on screen
    private static void assertShown(Activity page, boolean shown, int... ids) {
        for (int id : ids) {
            TextView view = page.findViewById(id);
            String name = page.getResources().getResourceEntryName(id);
            assertTrue(name, shown ? view.isShown() && view.getText().length() > 0 : !view.isShown());
        }
    }

    @Test
    public void switchingTheGamesLanguageAsksTheServerAndReportsWhenNoInfoComesBack() throws Exception {
        LanguageChangeActivity page = open(true, false);
        page.findViewById(R.id.select_tv_right).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals("获取信息失败!", ShadowToast.getTextOfLatestToast());
    }

    // A game with the whole package only, page translation only, or both: the page shows just those parts' controls.
    @Test
    public void eachGameShowsOnlyThePartsItSupports() {
        boolean[][] kinds = {{true, false}, {false, true}, {true, true}};
        for (boolean[] kind : kinds) {
            LanguageChangeActivity page = open(kind[0], kind[1]);
            assertShown(page, kind[0], WHOLE);
            assertShown(page, kind[1], PAGE);
            assertShown(page, false, R.id.doing_tv_cancel);
        }
    }

    // A translation under way (the record the download writes) shows only the in-progress part, with Cancel.
    @Test
    public void translationUnderWayShowsOnlyItsProgressWithCancel() throws Exception {
        LanguageChangeActivity page = open(true, true);
        LanguagePackageInfo info = new LanguagePackageInfo();
        info.packageName = "com.example.game";
        info.languageType = 1;
        info.downloadStatus = 2;
        AppRepository.getInstance(page).addLanguagePackageInfo(info);
        for (int i = 0; i < 50 && ((TextView) page.findViewById(R.id.doing_content)).length() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertShown(page, true, R.id.doing_content, R.id.doing_percent, R.id.doing_tv_cancel);
        assertEquals(page.getString(R.string.dialog_cancel), ((TextView) page.findViewById(R.id.doing_tv_cancel)).getText().toString());
        assertShown(page, false, WHOLE);
        assertShown(page, false, PAGE);
    }

    // The source language's More opens the picker with auto named; picking auto makes it the source language.
    @Test
    public void sourceMoreOffersAutoByNameAndPickingItSetsTheSource() {
        SharedPrefsHelper.open(RuntimeEnvironment.getApplication(), "sp_page_trans")
                .putString3("sp_key_page_trans_game_from_language_com.example.game", "en");
        LanguageChangeActivity page = open(false, true);
        assertEquals("en", page.findViewById(R.id.from_language).getTag());
        page.findViewById(R.id.from_language_more).performClick();
        ShadowLooper.idleMainLooper();
        View picker = page.getSupportFragmentManager().findFragmentByTag("SelectLanguageDialog").requireView();
        TextView auto = picker.findViewById(R.id.language_auto);
        assertTrue(auto.isShown());
        assertEquals(page.getString(R.string.language_auto_detect), auto.getText().toString());
        auto.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("auto", page.findViewById(R.id.from_language).getTag());
    }
}
