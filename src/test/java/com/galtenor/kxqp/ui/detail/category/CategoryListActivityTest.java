package com.galtenor.kxqp.ui.detail.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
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
import org.robolectric.annotation.GraphicsMode;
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

    // The page's back control (ic_back, also on the dark gamer video page) shows on the page's white and on black:
    // most of it reaches 3:1 on white, and a part of it on black.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backControlShowsOnWhiteAndOnBlack() {
        FragmentActivity search = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CategoryListActivity.startSelfWithPage(search, 42L, "Racing", 1, "globalSearch", "动态标签页", "动态标签页_Racing");
        CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ImageView back = list.findViewById(R.id.iv_back);
        int face = back.getWidth() - back.getPaddingLeft() - back.getPaddingRight();
        for (int ground : new int[]{Color.WHITE, Color.BLACK}) {
            Bitmap shot = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            canvas.drawColor(ground);
            back.draw(canvas);
            int seen = 0;
            for (int x = 0; x < shot.getWidth(); x++) {
                for (int y = 0; y < shot.getHeight(); y++) {
                    if (ColorUtils.calculateContrast(shot.getPixel(x, y), ground) >= 3) seen++;
                }
            }
            assertTrue("ground " + Integer.toHexString(ground) + ": " + seen + " of " + face * face,
                    seen > face * face / (ground == Color.WHITE ? 2 : 5));
        }
    }
}
