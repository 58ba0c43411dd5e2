package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.GridView;

import com.galtenor.kxqp.emoji.Emoji;
import com.galtenor.kxqp.emoji.EmojiCategory;
import com.galtenor.kxqp.emoji.EmojiManager;
import com.tencent.qcloud.tuikit.tuichat.component.face.CustomFace;
import com.zero.support.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The chat's face panel offers the app's emoji catalogue: one tab per category, the first being
// the emoji group, whose pages end with a delete key; the other groups send their faces.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceViewTest {

    private static EmojiCategory category(String prefix, int count, int columns) {
        List<Emoji> emojis = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            emojis.add(new Emoji("[" + prefix + i + "]", "https://example.invalid/" + prefix + i + ".png"));
        }
        EmojiCategory category = new EmojiCategory();
        category.setColumns(columns);
        category.setValue(emojis);
        return category;
    }

    @Test
    public void panelPagesTheCatalogueWithADeleteKey() {
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmojiManager.categories.clear();
        EmojiManager.categories.add(category("e", 25, 7));
        EmojiManager.categories.add(category("c", 3, 4));
        List<String> events = new ArrayList<>();

        FaceView view = new FaceView(activity);
        view.setListener(new FaceFragment.OnEmojiClickListener() {
            @Override
            public void onEmojiDelete() {
                events.add("delete");
            }

            @Override
            public void onEmojiClick(com.tencent.qcloud.tuikit.tuichat.component.face.Emoji emoji) {
                events.add(emoji.getFaceKey());
            }

            @Override
            public void onCustomFaceClick(int groupIndex, CustomFace customFace) {
                events.add(groupIndex + ":" + customFace.getFaceKey());
            }
        });

        assertEquals(2, view.faceGroup.getChildCount());
        // 7 x 3 cells less the delete key: 20 emojis a page, so 25 emojis take two pages.
        assertEquals(2, view.faceViewPager.getAdapter().getCount());
        GridView first = (GridView) view.ViewPagerItems.get(0);
        assertEquals(21, first.getAdapter().getCount());
        first.performItemClick(null, 3, 3);
        first.performItemClick(null, 20, 20);
        GridView second = (GridView) view.ViewPagerItems.get(1);
        second.performItemClick(null, 4, 4);

        view.faceGroup.getChildAt(1).performClick();
        assertTrue(view.faceGroup.getChildAt(1).isSelected());
        assertEquals(1, view.faceViewPager.getAdapter().getCount());
        ((GridView) view.ViewPagerItems.get(0)).performItemClick(null, 1, 1);

        assertEquals(Arrays.asList("[e3]", "delete", "[e24]", "1:[c1]"), events);
    }
}
