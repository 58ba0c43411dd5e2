package com.galtenor.kxqp.gs.ui.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.google.android.material.tabs.TabLayout;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The import screen the add-games button opens (DownloadHelper.startImportGame): installed apps and APK packages.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class AddGamesActivityForCY1Test {
    // Start-up work on background threads fails on the hidden AES key (see HelloActivityTest); only collected here.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void importScreenOpensOnTheInstalledAppsPage() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        AddGamesActivityForCY1 activity = Robolectric.buildActivity(AddGamesActivityForCY1.class,
                new Intent(app, AddGamesActivityForCY1.class)).setup().get();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        boolean installedPage = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            installedPage |= fragment instanceof AddInstalledGameFragment;
        }
        assertTrue(installedPage);
    }

    // The installed page's search bar (SearchView) is padded from the start, so its field lies inside the bar on the
    // first layout at phone size.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void searchFieldLiesInsideItsBar() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        AddGamesActivityForCY1 activity = Robolectric.buildActivity(AddGamesActivityForCY1.class,
                new Intent(app, AddGamesActivityForCY1.class)).setup().get();
        ShadowLooper.idleMainLooper();
        android.view.View content = activity.findViewById(android.R.id.content);
        content.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);

        SearchView bar = activity.findViewById(R.id.search_view);
        android.view.View field = bar.findViewById(R.id.edit_text);
        assertEquals(48, field.getLeft());
        assertTrue(field.getLeft() + " " + field.getRight() + " " + bar.getWidth(), field.getRight() <= bar.getWidth() - 48);
    }

    // An imported game under piracy control whose name holds a dollar sign: the notice names it when the import is done.
    @Test
    public void piracyNoticeNamesAnImportedGameWithADollarSign() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        GaltenorAppInfo game = new GaltenorAppInfo();
        game.setAppPackageName("com.example.cash");
        game.setAppName("Ca$h Rush");
        AppRepository.getInstance(app).addApp(game);
        AppExtraBean extra = new AppExtraBean("com.example.cash");
        extra.setPiracyController("{\"dialogContent\":\"__NAME__ is not a licensed copy\"}");
        AppRepository.getInstance(app).addAppExtra(extra);
        AddGamesActivityForCY1 activity = Robolectric.buildActivity(AddGamesActivityForCY1.class,
                new Intent(app, AddGamesActivityForCY1.class)).setup().get();
        ShadowLooper.idleMainLooper();

        app.sendBroadcast(new Intent(app.getPackageName() + ".action.addList.done")
                .putExtra("pkg", "com.example.cash").putExtra("position", 1));
        ShadowLooper.idleMainLooper();

        ContainerDialog notice = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AddInstalledGameFragment) {
                notice = (ContainerDialog) fragment.getChildFragmentManager().findFragmentByTag("AddInstalledFragment");
            }
        }
        TextView message = notice.getView().findViewById(com.mibelor.view.R.id.tv_message);
        assertEquals("Ca$h Rush is not a licensed copy", message.getText().toString());
    }
}
