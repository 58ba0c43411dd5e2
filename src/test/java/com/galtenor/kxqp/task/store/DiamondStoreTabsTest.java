package com.galtenor.kxqp.task.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.ui.googlecard.bean.CardBean;
import com.galtenor.kxqp.gs.ui.googlecard.bean.CardReginBean;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.task.store.googlecard.GoogleCardFragment;
import com.galtenor.user.account.ActivityLogin;
import com.mibelor.ggspace.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

// The diamond store: its tab strip offers the VIP, Google card and Google account pages; the Google
// card page lists a region's cards, and paying for one asks a logged-out user to sign in first.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class DiamondStoreTabsTest {

    @Before
    public void setUp() {
        // The store servers are this machine, where nothing listens.
        ServerUrls.apiHost = "http://127.0.0.1:9/";
    }

    @Test
    public void googleCardTabListsCardsAndPayingNeedsSignIn() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the pages' own network work
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiamondStoreFragment store = new DiamondStoreFragment();
        Bundle args = new Bundle();
        args.putString("visit_id", "v1");
        store.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commitNow();

        ViewPager pager = store.getView().findViewById(R.id.view_pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) store.getView().findViewById(R.id.tab)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Google card", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        ShadowLooper.idleMainLooper();

        GoogleCardFragment cards = null;
        for (Fragment page : store.getChildFragmentManager().getFragments()) {
            if (page instanceof GoogleCardFragment) {
                cards = (GoogleCardFragment) page;
            }
        }
        CardBean card = new CardBean();
        card.cid = 11;
        card.name = "$10";
        card.price = 70.0;
        CardReginBean us = new CardReginBean();
        us.name = "US";
        us.cards = Collections.singletonList(card);
        cards.onReginsLoaded(Collections.singletonList(us));
        ShadowLooper.idleMainLooper();
        View page = cards.getView();
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.card_group)).getChildCount());
        assertEquals("70.00", ((TextView) page.findViewById(R.id.total_money)).getText().toString());

        Thread.sleep(400);  // past the double-tap guard
        page.findViewById(R.id.pay_now).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
    }
}
