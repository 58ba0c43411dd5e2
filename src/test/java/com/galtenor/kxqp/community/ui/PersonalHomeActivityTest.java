package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.community.vm.PersonalHomeViewModel;
import com.galtenor.kxqp.community.widgets.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// A user's home page as an avatar tap opens it (PersonalHomeActivity.start with the user's rid).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class PersonalHomeActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    @Rule
    public final LocalServer server = new LocalServer();

    // before the community client is first built
    @Before
    public void serveCommunity() {
        server.serveCommunityHost();
    }

    @Test
    public void homePageHostsTheProfileOfTheRidItWasOpenedFor() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalHomeActivity.start(caller, 1234);
        Intent intent = shadowOf(caller).getNextStartedActivity();

        PersonalHomeActivity home = Robolectric.buildActivity(PersonalHomeActivity.class, intent).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(page instanceof PersonalHomeFragment);
        assertEquals(1234, page.getArguments().getInt("target_rid"));
        assertTrue(page.isResumed());
        for (Throwable t : background) t.printStackTrace();
    }

    // On a 1080x1920 screen (real text widths) the tabs show on the first screen; with the header scrolled away,
    // the tabs' pager fills the page under its tab strip and the posts tab shows the user's three answered posts.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void postsTabGetsThePageUnderTheScrolledHeader() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        server.answer("/apiservice/community/post/user/list", "{\"code\":1,\"data\":{\"list\":["
                + "{\"id\":1,\"title\":\"One\"},{\"id\":2,\"title\":\"Two\"},{\"id\":3,\"title\":\"Three\"}]}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalHomeActivity.start(caller, 1234);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PersonalHomeActivity home = Robolectric.buildActivity(PersonalHomeActivity.class, intent).setup().visible().get();
        View window = home.getWindow().getDecorView();
        RecyclerView posts = null;
        int[] at = new int[2];
        for (int i = 0; i < 80 && (posts == null || posts.getChildCount() < 3); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            if (i == 10) {
                home.findViewById(R.id.v_tabs).getLocationInWindow(at);
                assertTrue("tabs y=" + at[1], at[1] < 1800);
                ((SlidingTabLayout) home.findViewById(R.id.v_tabs)).setCurrentTab(1);
                ((AppBarLayout) home.findViewById(R.id.appbar)).setExpanded(false, false);
            }
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 1080, 1920);
            posts = home.findViewById(R.id.rv_content);
        }
        View pager = home.findViewById(R.id.vp_tabs);
        pager.getLocationInWindow(at);
        assertTrue("pager y=" + at[1] + " h=" + pager.getHeight(), at[1] < 200 && pager.getHeight() > 1500);
        assertTrue("posts " + posts.getChildCount() + " h=" + posts.getHeight(), posts.getChildCount() >= 3 && posts.getHeight() > 1500);
        posts.getChildAt(2).getLocationInWindow(at);
        assertTrue("third post y=" + at[1], at[1] < 1920);
    }

    // The posts tab's list fails to load: its error row says so, and a tap on it asks for the list again.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void postsTabErrorRowShowsRetryWordsAndRetries() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        String path = "/apiservice/community/post/user/list";
        server.answer(path, "{\"code\":0,\"msg\":\"busy\"}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalHomeActivity.start(caller, 1234);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PersonalHomeActivity home = Robolectric.buildActivity(PersonalHomeActivity.class, intent).setup().visible().get();
        View window = home.getWindow().getDecorView();
        TextView retry = null;
        for (int i = 0; i < 80 && retry == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            if (i == 10) ((SlidingTabLayout) home.findViewById(R.id.v_tabs)).setCurrentTab(1);
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 1080, 1920);
            View posts = home.findViewById(R.id.rv_content);
            if (posts != null) retry = posts.findViewById(R.id.retry_button);
        }
        assertEquals(home.getString(R.string.conn_code_retry), retry.getText().toString());
        assertTrue(retry.isShown() && retry.getHeight() > 0);
        int asked = server.requests(path).size();
        retry.performClick();
        for (int i = 0; i < 30 && server.requests(path).size() == asked; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("requests " + asked + " -> " + server.requests(path).size(), server.requests(path).size() > asked);
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    // Another user's page (the signed-in id is hidden here): the counts and the level it shows each say what they
    // count, and a tag tinted with its colour keeps a light shade under text of that colour, on a white header.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void countsAreCaptionedAndTagsStayReadable() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        server.answer("/apiservice/user/personal/center", "{\"code\":1,\"data\":{\"userid\":1234,\"nickname\":\"Ann\","
                + "\"idolStr\":\"320\",\"fansStr\":\"88\",\"visitorStr\":\"1.5k\",\"likeNumStr\":\"4\",\"planetLevel\":7}}");
        server.answer("/apiservice/v1/user/label/list", "{\"code\":1,\"data\":{\"list\":[{\"id\":1,\"name\":\"Racing\",\"color\":\"#FF5722\"}]}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalHomeActivity.start(caller, 1234);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PersonalHomeActivity home = Robolectric.buildActivity(PersonalHomeActivity.class, intent).setup().visible().get();
        View window = home.getWindow().getDecorView();
        RecyclerView tags = home.findViewById(R.id.rv_user_tags);
        TextView fans = home.findViewById(R.id.tv_follower_count);
        for (int i = 0; i < 80 && (tags.getChildCount() == 0 || !"88".contentEquals(fans.getText())); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 1080, 1920);
        }
        assertEquals(List.of("88", home.getString(R.string.my_follower)), texts(home.findViewById(R.id.v_fans_count), new ArrayList<>()));
        assertEquals(List.of("1.5k", home.getString(R.string.personal_home_visitors)),
                texts(home.findViewById(R.id.v_visitor_count_other), new ArrayList<>()));
        assertEquals(List.of("4", home.getString(R.string.comment_message_like)), texts(home.findViewById(R.id.v_liked_count), new ArrayList<>()));
        assertEquals(List.of("7", home.getString(R.string.personal_home_level)), texts(home.findViewById(R.id.v_planet_level), new ArrayList<>()));
        // AppBarLayout keeps its colour background as a MaterialShapeDrawable's fill
        assertEquals(Color.WHITE, ((MaterialShapeDrawable) home.findViewById(R.id.appbar).getBackground()).getFillColor().getDefaultColor());

        View tag = tags.getChildAt(0);
        TextView name = tag.findViewById(R.id.tv_name);
        assertEquals("Racing", name.getText().toString());
        int colour = Color.parseColor("#FF5722");
        assertEquals(colour, name.getCurrentTextColor());
        assertEquals(colour, tag.getBackgroundTintList().getDefaultColor());
        // the tint keeps the fill's own alpha (SRC_IN), so the shade stays light behind the text
        int fillAlpha = Color.alpha(((GradientDrawable) tag.getBackground()).getColor().getDefaultColor());
        assertTrue("fill alpha " + fillAlpha, fillAlpha > 0 && fillAlpha <= 0x40);
    }

    // The signed-in id reads as 0 here (its key is hidden), so the page for rid 0 is one's own to the tag list, which
    // ends with the add chip: its white words lie on the row's dark ground, and a tap on it opens the tag editor.
    @Test
    public void ownPageAddChipReadsAndOpensTheTagEditor() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalHomeActivity.start(caller, 0);
        PersonalHomeActivity home = Robolectric.buildActivity(PersonalHomeActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        RecyclerView tags = home.findViewById(R.id.rv_user_tags);
        for (int i = 0; i < 80 && tags.getChildCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        View add = tags.getChildAt(tags.getChildCount() - 1);
        TextView name = add.findViewById(R.id.tv_name);
        assertEquals("+添加标签", name.getText().toString());
        assertTrue(add.isShown() && name.getWidth() > 0);
        assertEquals(Color.WHITE, name.getCurrentTextColor());
        assertTrue(Color.luminance(((ColorDrawable) tags.getBackground()).getColor()) < 0.05f);
        add.performClick();
        assertEquals(EditUserTagsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // One's own page (rid 0) whose tag list comes back empty shows the add chip, but the user's tags stay empty.
    @Test
    public void ownPageWithNoTagsKeepsTheAddChipOutOfTheTags() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        server.answer("/apiservice/v1/user/label/list", "{\"code\":1,\"data\":{\"list\":[]}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalHomeActivity.start(caller, 0);
        PersonalHomeActivity home = Robolectric.buildActivity(PersonalHomeActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        RecyclerView tags = home.findViewById(R.id.rv_user_tags);
        for (int i = 0; i < 80 && tags.getChildCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(1, tags.getChildCount());
        assertEquals(new ArrayList<UserTag>(), ViewModelProviders.of(home).get(PersonalHomeViewModel.class).getTags());
    }
}
