package com.galtenor.kxqp.task.module.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.gs.util.ServerUrls;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The rank page: it shows the rank group page in its pager; the share button opens the share
// popup, and a QQ share on a device without QQ says QQ is not installed.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RankActivityTest {

    @Before
    public void setUp() {
        // The rank server is this machine, where nothing listens.
        ServerUrls.apiHost = "http://127.0.0.1:9/";
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void showsTheRankGroupAndSharesThroughThePopup() {
        RankActivity activity = Robolectric.buildActivity(RankActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.view_pager_group);
        assertEquals(1, pager.getAdapter().getCount());
        // The group page's view is the pager's one child.
        assertEquals(1, pager.getChildCount());

        activity.findViewById(R.id.btn_share).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.btn_share_qq).performClick();
        assertEquals(activity.getString(R.string.share_sdk_not_install_qq), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoredRankGroupSwitchesToTheWealthTab() {
        org.robolectric.android.controller.ActivityController<RankActivity> controller =
                Robolectric.buildActivity(RankActivity.class, new Intent()).setup();
        ShadowLooper.idleMainLooper();
        // e.g. a rotation: the pages come back from the saved state, not from getItem
        controller.recreate();
        ShadowLooper.idleMainLooper();
        RankActivity activity = controller.get();

        activity.findViewById(R.id.btn_rich_rank).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
