package com.galtenor.kxqp.ui.detail.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// A tag's app list, opened from a search result's tag (SearchResultFragment) with startSelfWithPage.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class CategoryListActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void tagListShowsTheTagAndListsItsCategory() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        FragmentActivity search = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CategoryListActivity.startSelfWithPage(search, 42L, "Racing", 1, "globalSearch", "动态标签页", "动态标签页_Racing");
        CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("Racing", ((TextView) list.findViewById(R.id.tv_name)).getText().toString());
        Fragment page = list.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertEquals("42", page.getArguments().getString("category_id"));
    }
}
