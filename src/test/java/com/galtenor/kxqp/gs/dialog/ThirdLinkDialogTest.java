package com.galtenor.kxqp.gs.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

// The download links dialog (a game's third-party links, opened from the download buttons) lists
// its links under the close button.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdLinkDialogTest {

    @Test
    public void theDialogListsItsLinks() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdLink link = new ThirdLink();
        link.url = "https://store.example/game";
        ThirdLinkDialog dialog = new ThirdLinkDialog(host, Collections.singletonList(link), null);
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        assertTrue(root.findViewById(R.id.link_title).getHeight() > 0);
    }
}
