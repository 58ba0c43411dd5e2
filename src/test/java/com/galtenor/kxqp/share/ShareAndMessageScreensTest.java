package com.galtenor.kxqp.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.spush.ui.secondary.MessagesActivity;
import com.android.spush.ui.secondary.MessagesFragment;
import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.ShareCenterActivity;
import com.galtenor.kxqp.SharePreferredActivity;
import com.mibelor.ggspace.main.R;
import com.quick.sdk.passport.PassportManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


// The share screens and the message centre's pages open as the app starts them, with the layouts they look up by name.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ShareAndMessageScreensTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void recommendToFriendsOpensTheShareSheet() {
        Application app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        // as the user centre's "recommend to friends" row starts it
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(app.getPackageName(), "com.galtenor.kxqp.SharePreferredActivity"));
        SharePreferredActivity page = Robolectric.buildActivity(SharePreferredActivity.class, intent).setup().get();
        assertNotNull(page.findViewById(page.getIdRes("share_center_main_top")));
        assertTrue(page.itemLayoutId != 0);
    }

    @Test
    public void aSharedTextOpensTheShareCentre() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        ShareCenterActivity page = Robolectric.buildActivity(ShareCenterActivity.class, send).setup().get();
        assertNotNull(page.findViewById(page.getIdRes("share_center_root")));
    }

    @Test
    public void withNoShareAppInstalledThePlatformListSaysSo() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        ShareActivity page = Robolectric.buildActivity(ShareActivity.class).setup().get();
        int list = page.getResources().getIdentifier("lv", "id", page.getPackageName());
        int subtitle = page.getResources().getIdentifier("title2", "id", page.getPackageName());
        assertEquals(0, ((ListView) page.findViewById(list)).getAdapter().getCount());
        assertEquals(page.getString(page.getResources().getIdentifier("no_share_apps", "string", page.getPackageName())),
                ((TextView) page.findViewById(subtitle)).getText().toString());
    }

    @Test
    public void theLikesAndFollowsEntryOpensItsMessagePageWithItsRows() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        server.serveCommunityHost();
        PassportManager.login(1L, "tests-token", 1L);
        server.answer("/apiservice/community/v1/msglist", "{\"code\":1,\"data\":{\"list\":["
                + "{\"id\":1,\"type\":0,\"nickname\":\"Ann\"},{\"id\":2,\"type\":1,\"nickname\":\"Bo\"}]}}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MessagesActivity.start(from, MessagesActivity.TYPE_LIKE_FOLLOW);
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();

        FragmentActivity page = Robolectric.buildActivity(MessagesActivity.class, started).setup().get();
        Fragment shown = page.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof MessagesFragment);
        RecyclerView list = page.findViewById(R.id.rv_content);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        View screen = page.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        assertTrue(list.getHeight() > 0);
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("Bo", ((TextView) list.getChildAt(1).findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void theShareSheetOpensWithItsTargets() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        com.galtenor.kxqp.gs.ui.share.ShareActivity page =
                Robolectric.buildActivity(com.galtenor.kxqp.gs.ui.share.ShareActivity.class).setup().get();
        int sheet = page.getResources().getIdentifier("dialog", "id", page.getPackageName());
        assertNotNull(page.findViewById(sheet));
        // cancel slides the sheet out and closes the screen once the animation has shown
        page.findViewById(page.getResources().getIdentifier("cancel", "id", page.getPackageName())).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(page.isFinishing());
    }
}
