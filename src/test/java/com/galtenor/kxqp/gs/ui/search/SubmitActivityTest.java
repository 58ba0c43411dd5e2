package com.galtenor.kxqp.gs.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// "Request a missing game", opened from an empty search result with the keyword under "search" (LoadMoreCard).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class SubmitActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void requestForTheSearchedGameReportsTheServersRefusal() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class).putExtra("search", "tanks");
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class, intent).setup().get();
        assertEquals("tanks", ((TextView) submit.findViewById(R.id.tv_name)).getText().toString());

        submit.findViewById(R.id.btn_submit).performClick();
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(submit.isFinishing());
    }

    @Test
    public void emptyNameAsksForOneAndSendsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class);
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class, intent).setup().get();
        submit.findViewById(R.id.btn_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入应用名称~", ShadowToast.getTextOfLatestToast());
    }

    // The picture picker shows a face that stands out on the white page.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturePickerShowsOnThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class).putExtra("search", "tanks");
        View picker = Robolectric.buildActivity(SubmitActivity.class, intent).setup().visible().get().findViewById(R.id.iv_icon);
        Bitmap shot = Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        picker.draw(canvas);
        int face = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (ColorUtils.calculateContrast(shot.getPixel(x, y), Color.WHITE) >= 3) face++;
            }
        }
        assertTrue(face > shot.getWidth() * shot.getHeight() / 4);
    }
}
