package com.galtenor.kxqp.gs.ui.update;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.gs.ui.update.local.LocalUpdateFragment;
import com.mibelor.ggspace.main.R;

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
}
