package com.galtenor.kxqp.gs.ui.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.mibelor.ggspace.main.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// Import from the SD card: the tab titles the activity draws in white, the other tab's at partial alpha, sit on the
// top bar's green and read on it (3:1 or more as drawn over it).
@RunWith(RobolectricTestRunner.class)
public class ImportFromSDCardActivityTest {

    @Test
    public void tabTitlesReadOnTheGreenTopBar() {
        ImportFromSDCardActivity importer = Robolectric.buildActivity(ImportFromSDCardActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View bar = importer.findViewById(R.id.folder_top_root);
        int ground = ((ColorDrawable) bar.getBackground()).getColor();

        ArrayList<View> titles = new ArrayList<>();
        bar.findViewsWithText(titles, importer.getString(R.string.apk), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        assertEquals(Color.WHITE, ((TextView) titles.get(0)).getCurrentTextColor());
        titles.clear();
        bar.findViewsWithText(titles, importer.getString(R.string.dir_split), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        int other = ColorUtils.compositeColors(((TextView) titles.get(0)).getCurrentTextColor(), ground);
        assertTrue(ColorUtils.calculateContrast(other, ground) >= 3);
    }
}
