package com.galtenor.kxqp.gs.newappstore.theme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {

    @Test
    @Config(qualifiers = "night")
    public void nightModeFollowsTheSystemAndTintsStayOnTheThemeColor() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ThemeColors.isNightMode(app));
        assertFalse(ThemeColors.isNightMode(null));
        assertFalse(ThemeColors.hasMessage(app));

        ImageView icon = new ImageView(app);
        ThemeColors.setTint(icon, android.R.drawable.star_on);
        assertNotNull(icon.getColorFilter());
    }
}
