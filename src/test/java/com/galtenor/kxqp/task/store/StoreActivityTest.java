package com.galtenor.kxqp.task.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.task.model.StoreUserInfo;
import com.galtenor.kxqp.task.store.common.FailAndTryView;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The store screen: its page asks the server for the user's header; unreachable, it offers a retry;
// given the header, it shows the balances and the coin / diamond / buy-diamond tabs.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    @Test
    public void storePageShowsRetryThenUserHeaderAndTabs() throws Exception {
        ServerUrls.apiHost = "http://127.0.0.1:9/";  // this machine, where nothing listens
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the pages' own network work
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        StoreFragment store = (StoreFragment) activity.getSupportFragmentManager().findFragmentByTag("StoreFragment");
        View page = store.getView();
        FailAndTryView failView = page.findViewById(R.id.fail_view);
        for (int i = 0; i < 50 && failView.getState() != FailAndTryView.STATE_FAILED; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(FailAndTryView.STATE_FAILED, failView.getState());

        StoreUserInfo info = new StoreUserInfo();
        info.taskInfoId = "v1";
        info.rankNum = "3";
        info.rankName = "Miner";
        info.kcoinNum = "120";
        info.diamondNum = "5";
        store.showUserInfo(info);
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, failView.getVisibility());
        assertEquals("LV.3", ((TextView) page.findViewById(R.id.tv_rank_num)).getText().toString());
        assertEquals("120", ((TextView) page.findViewById(R.id.tv_kcoin_num)).getText().toString());
        // a logged-out user sees the sign-in text and no diamonds
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_diamond_num)).getText().toString());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tab)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("K coins", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Buy diamonds", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertTrue(store.isAdded());
    }
}
