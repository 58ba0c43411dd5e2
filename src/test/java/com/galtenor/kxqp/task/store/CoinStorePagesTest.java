package com.galtenor.kxqp.task.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.task.model.CategoryItem;
import com.galtenor.kxqp.task.model.PriceItem;
import com.galtenor.kxqp.task.store.common.FailAndTryView;
import com.galtenor.kxqp.task.store.detail.GoodsDetailActivity;
import com.galtenor.kxqp.task.store.kcoin.CoinStoreFragment;
import com.galtenor.kxqp.task.store.market.MarketFragment;
import com.galtenor.user.account.ActivityLogin;
import com.mibelor.ggspace.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The coin store: one goods page per category under the tab strip. A page the server does not give
// shows the failed state; a delivered short page shows its rows and ends; a row opens the goods'
// details, and the real-goods tips ask a logged-out user to sign in first.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class CoinStorePagesTest {

    @Before
    public void setUp() {
        // The store server is this machine, where nothing listens.
        ServerUrls.apiHost = "http://127.0.0.1:9/";
    }

    private static CategoryItem category(String id, String title) {
        CategoryItem item = new CategoryItem();
        item.id = id;
        item.title = title;
        return item;
    }

    @Test
    public void categoryPagesListGoods() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the pages' own network work
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CoinStoreFragment store = new CoinStoreFragment();
        Bundle args = new Bundle();
        args.putString("visit_id", "v1");
        store.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commitNow();

        store.setData(Arrays.asList(category("2", "Real goods"), category("1", "Cards")));
        ShadowLooper.idleMainLooper();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) store.getView().findViewById(R.id.tab)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());

        MarketFragment page = null;
        for (Fragment child : store.getChildFragmentManager().getFragments()) {
            if ("2".equals(child.getArguments().getString("type_id"))) {
                page = (MarketFragment) child;
            }
        }
        FailAndTryView failView = page.getView().findViewById(R.id.fail_view);
        for (int i = 0; i < 200 && failView.getState() != FailAndTryView.STATE_FAILED; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(FailAndTryView.STATE_FAILED, failView.getState());

        List<PriceItem> goods = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PriceItem item = new PriceItem();
            item.id = "g" + i;
            item.title = "Goods " + i;
            item.price = "10" + i;
            goods.add(item);
        }
        page.onDataLoaded(goods);
        ListView list = page.getView().findViewById(R.id.list_view);
        // the real-goods tips, three rows, the "no more" row
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(FailAndTryView.STATE_LOADED, failView.getState());

        list.performItemClick(null, 2, 2);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("g1", detail.getStringExtra("goods_id"));

        list.getAdapter().getView(0, null, list).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
    }
}
