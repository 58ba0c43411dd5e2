package com.galtenor.kxqp.gs.ui.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.ui.update.local.IgnorePresenter;
import com.galtenor.kxqp.gs.ui.update.local.LocalUpdateFragment;
import com.galtenor.kxqp.gs.ui.update.model.LocalAppInfo;
import com.galtenor.kxqp.gs.ui.update.space.SpaceUpdateFragment;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The app-updates screen, opened as the account page opens it.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class UpdateAppActivityTest {

    @Test
    public void updatesScreenShowsTheSpaceAndLocalTabs() {
        Application app = RuntimeEnvironment.getApplication();
        UpdateAppActivity activity = Robolectric.buildActivity(UpdateAppActivity.class,
                new Intent(app, UpdateAppActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.update_app_title),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.vp_update);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.updata_app_local), pager.getAdapter().getPageTitle(1).toString());
        assertEquals(LocalUpdateFragment.class,
                ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1).getClass());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void localUpdateRowsButtonShowsItsWholeWord() {
        UpdateAppActivity activity = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        LocalAppInfo app = new LocalAppInfo();
        app.appName = "Tanks";
        app.packageName = "com.example.tanks";
        IgnorePresenter rows = new IgnorePresenter(activity, null);
        rows.setItems(Collections.singletonList(app));
        View row = rows.getView(0, null, new ListView(activity));
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1080, row.getMeasuredHeight());
        TextView button = row.findViewById(R.id.bt_switch);
        assertEquals(activity.getString(R.string.state_update), button.getText().toString());
        assertTrue(button.getHeight() - button.getCompoundPaddingTop() - button.getCompoundPaddingBottom() >= button.getLayout().getHeight());
    }

    // A local row downloading shows its percentage beside the bar whole, not cut to the bar's height.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void downloadingLocalRowShowsItsWholePercentage() {
        UpdateAppActivity activity = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        LocalAppInfo app = new LocalAppInfo();
        app.appName = "Tanks";
        app.packageName = "com.example.tanks";
        app.downloadStatus = 2;
        app.downloadProgress = 40;
        IgnorePresenter rows = new IgnorePresenter(activity, null);
        rows.setItems(Collections.singletonList(app));
        View row = rows.getView(0, null, new ListView(activity));
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1080, row.getMeasuredHeight());
        TextView percent = row.findViewById(R.id.progress_text);
        assertTrue(percent.getText().length() > 0);
        assertTrue(percent.getHeight() >= percent.getLayout().getHeight());
    }

    // The "On this phone" tab: over listed updates no label says all apps are up to date; with none listed it says so.
    @Test
    public void localTabSaysAllUpToDateOnlyWithNoUpdateListed() {
        UpdateAppActivity activity = Robolectric.buildActivity(UpdateAppActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        LocalUpdateFragment local = (LocalUpdateFragment) ((androidx.fragment.app.FragmentPagerAdapter)
                ((ViewPager) activity.findViewById(R.id.vp_update)).getAdapter()).getItem(1);
        List<LocalAppInfo> apps = new ArrayList<>();
        for (String name : Arrays.asList("tanks", "planes")) {
            LocalAppInfo app = new LocalAppInfo();
            app.appName = name;
            app.packageName = "com.example." + name;
            apps.add(app);
        }
        TextView label = local.getView().findViewById(R.id.tv_item_count);
        local.onAppsLoaded(apps, null);
        assertFalse(label.isShown());
        local.onAppsLoaded(null, null);
        assertTrue(label.isShown());
        assertEquals(activity.getString(R.string.all_app_up_to_date), label.getText().toString());
    }

    // Both update screens (the manager and its ignored list): on the white page the selected tab's title reads and
    // stands out from the other's.
    @Test
    public void eachUpdateScreensSelectedTabTitleReadsAndStandsOut() {
        for (Class<? extends Activity> screen : Arrays.asList(UpdateAppActivity.class, IgnoredUpdateAppActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ShadowLooper.idleMainLooper();
            ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.vp_update_title)).getChildAt(0);
            TextView selected = (TextView) tabs.getChildAt(0);
            TextView other = (TextView) tabs.getChildAt(1);
            assertTrue(ColorUtils.calculateContrast(selected.getCurrentTextColor(), Color.WHITE) >= 4.5);
            assertTrue(ColorUtils.calculateContrast(other.getCurrentTextColor(), Color.WHITE) >= 4.5);
            assertTrue(selected.getCurrentTextColor() != other.getCurrentTextColor());
        }
    }

    // The manager's space tab with two apps whose newer versions the server lists: each row's button says an update
    // is waiting, the word a local row with an update reads.
    @Test
    @Config(application = KeyedApplication.class)
    public void spaceRowsOfAppsWithAnUpdateSayUpdate() {
        UpdateAppActivity activity = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        SpaceUpdateFragment space = (SpaceUpdateFragment) ((androidx.fragment.app.FragmentPagerAdapter)
                ((ViewPager) activity.findViewById(R.id.vp_update)).getAdapter()).getItem(0);
        ArrayList<GaltenorAppInfo> apps = new ArrayList<>();
        for (String name : Arrays.asList("tanks", "planes")) {
            GaltenorAppInfo app = new GaltenorAppInfo();
            app.appName = name;
            app.appPackageName = "com.example." + name;
            app.needUpdate = true;
            apps.add(app);
        }
        space.setAppList(apps);
        ListView list = space.getView().findViewById(R.id.lv_update);
        for (int i = 0; i < apps.size(); i++) {
            TextView button = list.getAdapter().getView(i, null, list).findViewById(R.id.bt_switch);
            assertEquals(activity.getString(R.string.state_update), button.getText().toString());
        }
    }
}
