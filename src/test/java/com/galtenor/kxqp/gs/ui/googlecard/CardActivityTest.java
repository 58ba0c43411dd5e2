package com.galtenor.kxqp.gs.ui.googlecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.ui.googlecard.bean.CardBean;
import com.galtenor.kxqp.gs.ui.googlecard.bean.CardReginBean;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.mibelor.ggspace.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

// The Google card store: started by its intent it asks the server for the regions; with none it says
// so, and with regions it lists the chosen region's cards and orders the selected one, whose total shows.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {

    @Before
    public void setUp() {
        // The card server is this machine, where nothing listens.
        ServerUrls.apiHost = "http://127.0.0.1:9/";
    }

    private static CardBean card(int cid, String name, double price) {
        CardBean card = new CardBean();
        card.cid = cid;
        card.name = name;
        card.price = price;
        return card;
    }

    @Test
    public void noRegionsSaysSoAndRegionsListTheirCards() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class);
        CardActivity activity = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        View noResult = activity.findViewById(R.id.no_result);
        for (int i = 0; i < 100 && noResult.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, noResult.getVisibility());

        CardReginBean us = new CardReginBean();
        us.name = "US";
        us.cards = Arrays.asList(card(11, "$10", 70.0), card(12, "$25", 170.0));
        CardReginBean jp = new CardReginBean();
        jp.name = "JP";
        jp.cards = Arrays.asList(card(21, "1500 yen", 80.0));
        activity.onReginsLoaded(Arrays.asList(us, jp));
        ShadowLooper.idleMainLooper();

        ViewGroup cards = activity.findViewById(R.id.card_group);
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.regin_group)).getChildCount());
        assertEquals(2, cards.getChildCount());
        assertEquals("70.00", ((TextView) activity.findViewById(R.id.total_money)).getText().toString());

        // Choosing another region shows its cards, the first one ordered.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ((ViewGroup) activity.findViewById(R.id.regin_group)).getChildAt(1).performClick();
        assertEquals(1, cards.getChildCount());
        assertEquals("80.00", ((TextView) activity.findViewById(R.id.total_money)).getText().toString());
    }

    // Pay tapped before any region has come orders nothing, and the store stays open.
    @Test
    public void payBeforeTheRegionsHaveComeOrdersNothing() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class);
        CardActivity activity = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        activity.findViewById(R.id.pay_now).performClick();
        assertFalse(activity.isFinishing());
    }
}
