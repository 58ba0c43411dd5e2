package com.galtenor.kxqp.gs.appstore.category.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The old store's category tabs page opens with a tab per store category and a pager that fills the rest; the shown
// tab asks the server (a server of the test's own on this machine) for its category.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class CategoryFragmentTest {
    @Rule
    public final com.galtenor.kxqp.LocalServer server = new com.galtenor.kxqp.LocalServer();

    @Test
    public void categoryPageOpensWithItsTabsAndPager() throws Exception {
        com.galtenor.kxqp.gs.util.ServerUrls.goneloadCateListUrl = server.url() + "catelist";
        server.answer("/catelist", "{\"code\":0,\"data\":[]}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CategoryFragment page = new CategoryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        View root = page.getView();
        assertNotNull(root.findViewById(R.id.tabs));
        View pager = root.findViewById(R.id.viewPager);
        root.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.getRootView().layout(0, 0, 1080, 1920);
        // The page shows only while online features are switched on; then the pager gets the room.
        boolean enabled = com.galtenor.kxqp.gs.util.ComplianceManager.getInstance(host).isFeatureEnabled();
        assertEquals(enabled ? View.VISIBLE : View.GONE, root.getVisibility());
        if (enabled) {
            assertTrue(pager.getHeight() > 1000);
        }
        androidx.viewpager.widget.PagerAdapter tabs = ((androidx.viewpager.widget.ViewPager) pager).getAdapter();
        assertEquals(15, tabs.getCount());
        assertEquals(host.getString(R.string.app_store_tactics_text), tabs.getPageTitle(0));
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        for (int i = 0; i < 200 && server.last("/catelist") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(server.last("/catelist"), server.last("/catelist").contains("\"id\":[\"0\"]"));
    }
}
