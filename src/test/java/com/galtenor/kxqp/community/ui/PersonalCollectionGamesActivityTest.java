package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.community.adapter.PersonalGamesAdapter;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// The collected-games screen opens with its page, whose game list fills the screen.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class PersonalCollectionGamesActivityTest {

    @Test
    public void theCollectionScreenShowsItsGameListOverTheScreen() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the page's own request
        FragmentActivity screen = Robolectric.buildActivity(PersonalCollectionGamesActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("collectionGames");
        assertTrue(page instanceof PersonalCollectionGamesFragment);
        RecyclerView list = page.getView().findViewById(R.id.rv_games);
        assertTrue(list.getAdapter() instanceof PersonalGamesAdapter);
        assertTrue(list.getHeight() > 1000);
    }

    // Turning the screen re-creates the screen: the page the fragment manager brings back is the only one.
    @Test
    public void aRecreatedCollectionScreenKeepsOnePage() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the page's own request
        ActivityController<PersonalCollectionGamesActivity> screen =
                Robolectric.buildActivity(PersonalCollectionGamesActivity.class).setup();
        screen.recreate();
        int pages = 0;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalCollectionGamesFragment) pages++;
        }
        assertEquals(1, pages);
    }
}
