package com.galtenor.kxqp.gs.ui.abtestap.ui;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.ui.abtestap.NotifyMixCardItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The launcher's mixed app card (MixAppCard), as the launcher sets it up and releases it.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class MixAppCardTest {

    // The card is released and set up again: an item-change event still redraws that row.
    @Test
    public void aCardSetUpAgainAfterReleaseStillRedrawsAChangedItem() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        MixAppCard card = new MixAppCard(activity, null);
        card.setUp(fragment);
        card.release();
        card.setUp(fragment);
        List<Integer> changed = new ArrayList<>();
        card.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                changed.add(positionStart);
            }
        });

        RxBus.getInstance().post(new NotifyMixCardItem(0));
        ShadowLooper.idleMainLooper();

        assertEquals(1, changed.size());
        assertEquals(0, (int) changed.get(0));
    }
}
