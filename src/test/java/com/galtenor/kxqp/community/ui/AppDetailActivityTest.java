package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.bitmap.model.GiftPackBean;
import com.galtenor.kxqp.community.vm.AppDetailViewModel;
import com.galtenor.kxqp.community.widgets.dialog.GiftPacksDialog;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.user.account.ActivityLogin;
import com.google.android.material.appbar.AppBarLayout;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

// The app detail screen as the launch page's guide dialog opens it (AppDetailActivity.start with a package name).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class AppDetailActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    @Rule
    public final LocalServer server = new LocalServer();

    // before the community client is first built
    @Before
    public void serveCommunity() {
        server.serveCommunityHost();
    }

    @Test
    public void detailOpensForAPackageAndStaysWithoutPagesWhenTheServerIsUnreachable() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppDetailActivity.start(caller, "com.example.game", "启动页");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals("com.example.game", intent.getStringExtra("pkg"));

        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("启动页", detail.getSourceFrom());
        assertFalse(detail.isFinishing());
        assertNull(((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter());
        for (Throwable t : background) t.printStackTrace();
    }

    @Test
    public void noScreenOpensWithoutAPackageName() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppDetailActivity.start(caller, "", "启动页");
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    // The detail's gift packs dialog as AppDetailFragment.showGiftDialog opens it, put on a screen by hand (a detail
    // answer can't open the pages, see below): turning the phone while it shows rebuilds the screen with the dialog.
    @Test
    public void giftPacksDialogComesBackWhenTheScreenIsRebuilt() {
        GiftPackBean pack = new GiftPackBean();
        pack.id = 1;
        pack.title = "Gold pack";
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup().visible();
        new GiftPacksDialog("Codes", new ArrayList<>(Collections.singletonList(pack)), "com.example.game")
                .showDialog(screen.get().getSupportFragmentManager());
        ShadowLooper.idleMainLooper();

        screen.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("GiftPacksDialog") instanceof GiftPacksDialog);
    }

    // The detail's comment page, put on the screen by hand (a detail answer can't open the pages: RatingScale's
    // format is hidden): its header's retry loads the user's own comment, none yet, and binds it as the prompt to
    // rate the game.
    @Test
    public void commentPageHeaderPromptsToRateWhenTheUserHasNoComment() throws Exception {
        server.answer("/apiservice/community/comment/datauser", "{\"code\":1}");
        AppDetailActivity host = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("pkg", "com.example.game")).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, AppCommentFragment.newInstance(9, "com.example.game")).commitNow();
        View header = null;
        for (int i = 0; i < 50 && header == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            header = host.findViewById(R.id.v_mine_comment);
        }
        View retry = header.findViewById(R.id.tv_retry);
        View empty = header.findViewById(R.id.v_mine_comment_empty);
        retry.performClick();
        for (int i = 0; i < 50 && retry.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("dataid=9", server.last("/apiservice/community/comment/datauser"));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_click_me_tip).getVisibility());
    }

    // The detail's pages as the screen builds them once a detail arrives (a server answer can't carry one, see above),
    // at phone size. On the comments page the write button is on screen with the header expanded and collapsed, a
    // solid ground with a pencil that reads on it, and the list's end note clear of it; its tap runs the comment
    // action, whose login check opens the login page (no one is real-name verified here).
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @SuppressWarnings("unchecked")
    public void commentPageWriteButtonShowsClearOfTheListAndItsTapAsksForLogin() throws Exception {
        server.answer("/apiservice/community/comment/datauser", "{\"code\":1}");
        server.answer("/apiservice/community/comment/list", "{\"code\":1,\"data\":{\"list\":[]}}");
        AppDetailActivity host = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("pkg", "com.example.game")).setup().visible().get();
        RankingDetailInfo detail = new RankingDetailInfo();
        detail.setId("9");
        detail.setName("Game");
        detail.setPkgname("com.example.game");
        ((MutableLiveData<RankingDetailInfo>) ViewModelProviders.of(host).get(AppDetailViewModel.class)
                .getRankingDetail()).setValue(detail);
        ViewPager pager = host.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        ShadowLooper.idleMainLooper();
        ImageView write = page.findViewById(R.id.iv_edit);
        int screen = host.getWindow().getDecorView().getHeight();
        assertTrue(onScreen(write).bottom <= screen);
        ((AppBarLayout) host.findViewById(R.id.appbar)).setExpanded(false, false);
        ShadowLooper.idleMainLooper();
        assertTrue(onScreen(write).bottom <= screen);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        TextView note = null;
        for (int i = 0; i < 200 && (note == null || note.getText().length() == 0); i++) {
            Thread.sleep(50);
            list.scrollBy(0, screen);
            ShadowLooper.idleMainLooper();
            note = page.findViewById(R.id.tv_load_text);
        }
        list.scrollBy(0, screen);
        ShadowLooper.idleMainLooper();
        assertFalse(Rect.intersects(onScreen(write), onScreen(note)));

        Bitmap shot = Bitmap.createBitmap(write.getWidth(), write.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        write.draw(canvas);
        int ground = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 6);
        int grounded = 0, pencil = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (ColorUtils.calculateContrast(shot.getPixel(x, y), Color.WHITE) >= 3) grounded++;
                if (ColorUtils.calculateContrast(shot.getPixel(x, y), ground) >= 3) pencil++;
            }
        }
        assertTrue(grounded > shot.getWidth() * shot.getHeight() / 2 && pencil > shot.getWidth() * shot.getHeight() / 100);
        shadowOf(host).clearNextStartedActivities();

        write.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityLogin.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
