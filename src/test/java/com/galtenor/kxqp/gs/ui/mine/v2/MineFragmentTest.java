package com.galtenor.kxqp.gs.ui.mine.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

// The old mine tab opened with nobody logged in: the header asks the user to log in, with the
// validity label and no VIP date under it.
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyedApplication.class)
public class MineFragmentTest {

    @Before
    public void setUp() {
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
        ServerUrls.apiHost = "http://127.0.0.1:9/";
    }

    @Test
    public void loggedOutHeaderAsksToLogIn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment fragment = new MineFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        View root = fragment.getView();

        assertEquals(activity.getString(R.string.me_login_v2),
                ((TextView) root.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(activity.getString(R.string.me_login_tips_validity),
                ((TextView) root.findViewById(R.id.tv_vip_time)).getText().toString());
    }

    // The VIP card, whose tap opens the VIP page, shows its word (Get high-speed VIP) in ink that reads on the page.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void vipCardShowsItsWord() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        MineFragment fragment = new MineFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        View card = fragment.getView().findViewById(R.id.vip_exposure);
        assertTrue(card.isShown());

        Bitmap shot = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        card.draw(canvas);
        int ink = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (ColorUtils.calculateContrast(shot.getPixel(x, y), Color.WHITE) >= 3) ink++;
            }
        }
        assertTrue(ink > shot.getWidth() * shot.getHeight() / 100);
        ArrayList<View> words = new ArrayList<>();
        card.findViewsWithText(words, activity.getString(R.string.open_high_speed_vip), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(words.get(0).isShown());
    }
}
