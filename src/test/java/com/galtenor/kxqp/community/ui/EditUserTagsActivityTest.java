package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.community.vm.EditUserTagsViewModel;
import com.mibelor.ggspace.main.R;
import com.quick.sdk.passport.PassportManager;
import com.zero.support.core.AppContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

// Editing the user's tags: a tag picked on a library page (UserTagsFragment hands it to the
// screen's shared view model) shows in the added-tags row.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditUserTagsActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    // before the community client is first built
    @Before
    public void serveCommunity() {
        server.serveCommunityHost();
    }

    @Test
    public void aPickedTagShowsInTheAddedRow() {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditUserTagsActivity.start(caller);
        EditUserTagsActivity page = Robolectric.buildActivity(EditUserTagsActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        ViewModelProviders.of(page).get(EditUserTagsViewModel.class).addTag(new UserTag(3, "Jungler"));
        ShadowLooper.idleMainLooper();

        RecyclerView added = page.findViewById(R.id.rv_added_tags);
        added.measure(0, 0);
        added.layout(0, 0, 1000, 500);
        assertEquals(1, added.getChildCount());
        assertEquals("Jungler", ((TextView) added.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    // Saving while the last loaded honor tag is not worn sends only the worn honor's id, with no comma after it.
    @Test
    @Config(application = com.galtenor.kxqp.KeyedApplication.class)
    public void savingSendsTheWornHonorIdsWithoutATrailingComma() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        PassportManager.login(1L, "tests-token", 1L);
        String path = "/apiservice/user/label/update";
        server.answer(path, "{\"code\":1}");
        EditUserTagsViewModel model = new EditUserTagsViewModel(RuntimeEnvironment.getApplication());
        UserTag worn = new UserTag(5, "MVP");
        worn.selected = true;
        model.getHonorTags().setValue(Arrays.asList(worn, new UserTag(8, "Ace")));
        model.saveTags();
        for (int i = 0; i < 50 && server.last(path) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        String sent = server.last(path);
        assertTrue(sent, Arrays.asList(sent.split("&")).contains("honor=5"));
    }

    // The tag added to the edit list is marked chosen; the library page's own tag is left as it was.
    @Test
    public void anAddedTagIsMarkedChosen() {
        EditUserTagsViewModel model = new EditUserTagsViewModel(RuntimeEnvironment.getApplication());
        UserTag picked = new UserTag(3, "Jungler");
        assertTrue(model.addTag(picked));
        assertTrue(model.getTagList().getValue().get(0).selected);
        assertFalse(picked.selected);
    }
}
