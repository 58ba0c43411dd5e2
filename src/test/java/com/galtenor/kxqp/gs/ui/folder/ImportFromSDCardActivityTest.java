package com.galtenor.kxqp.gs.ui.folder;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// Import from the SD card: the tab titles the activity draws in white sit on the top bar's theme green, which the
// bar has outside the new-store skin too (the skin recolours it with its own theme colour).
@RunWith(RobolectricTestRunner.class)
public class ImportFromSDCardActivityTest {

    @Test
    public void whiteTabTitlesSitOnTheGreenTopBar() {
        ImportFromSDCardActivity importer = Robolectric.buildActivity(ImportFromSDCardActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View bar = importer.findViewById(R.id.folder_top_root);
        assertEquals(ThemeColors.themeColor, ((ColorDrawable) bar.getBackground()).getColor());

        ArrayList<View> titles = new ArrayList<>();
        bar.findViewsWithText(titles, importer.getString(R.string.apk), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        assertEquals(Color.WHITE, ((TextView) titles.get(0)).getCurrentTextColor());
    }
}
