package com.galtenor.kxqp.task.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.task.model.PriceItem;
import com.galtenor.kxqp.task.store.common.FailAndTryView;
import com.galtenor.kxqp.task.store.diamond.DiamondMarketFragment;
import com.galtenor.kxqp.task.store.vip.VipMarketFragment;
import com.galtenor.user.account.ActivityLogin;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

// The store's price-list pages: a first page the server does not give shows the failed state;
// a delivered last page shows its rows and the "no more" row; buying a row asks a logged-out user
// to sign in first.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PriceListPagesTest {

    @Before
    public void setUp() {
        // The store server is this machine, where nothing listens.
        ServerUrls.apiHost = "http://127.0.0.1:9/";
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
    }

    private static <F extends androidx.fragment.app.Fragment> F add(FragmentActivity host, F page) {
        Bundle args = new Bundle();
        args.putString("visit_id", "v1");
        page.setArguments(args);
        page.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    private static void waitForState(FailAndTryView failView, int state) throws InterruptedException {
        for (int i = 0; i < 200 && failView.getState() != state; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(state, failView.getState());
    }

    private static List<PriceItem> items(int count) {
        List<PriceItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PriceItem item = new PriceItem();
            item.id = "g" + i;
            item.title = "VIP " + i;
            item.price = "10" + i;
            item.num = "6" + i;
            items.add(item);
        }
        return items;
    }

    @Test
    public void vipGoodsPage() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VipMarketFragment page = add(host, new VipMarketFragment());
        FailAndTryView failView = page.getView().findViewById(R.id.fail_view);
        waitForState(failView, FailAndTryView.STATE_FAILED);

        page.setData(items(3));
        ListView list = page.getView().findViewById(R.id.list_view);
        // the tips header, three rows, the "no more" row
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(FailAndTryView.STATE_LOADED, failView.getState());

        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void diamondPacksPage() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiamondMarketFragment page = add(host, new DiamondMarketFragment());
        FailAndTryView failView = page.getView().findViewById(R.id.fail_view);
        waitForState(failView, FailAndTryView.STATE_FAILED);

        List<PriceItem> packs = items(12);
        page.setData(packs);
        page.setRecommendPrice("62");
        ListView list = page.getView().findViewById(R.id.list_view);
        // a full page: more may come, so no "no more" row yet
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("1", packs.get(3).recommendTag);
    }
}
