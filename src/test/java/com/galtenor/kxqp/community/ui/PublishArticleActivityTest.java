package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.PrePublishArticleHelper;
import com.galtenor.kxqp.community.helper.VideoImageUploader;
import com.galtenor.kxqp.community.model.entity.VideoInfo;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

// The post editor as the publish entrance opens it (PrePublishArticleHelper.openPublish).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class PublishArticleActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    // ClickGuard keeps the last tapped view in static fields and the clock starts anew in each test, so a tap on
    // v_publish in one test would make the next test's tap on it a "fast" repeat: each test ends with no last view.
    @After
    public void forgetTheLastTap() {
        ClickGuard.isFastClick(null);
    }

    @Test
    public void aTitleShorterThanFiveCharactersIsRefused() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PrePublishArticleHelper.openPublish(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();

        PublishArticleActivity editor = Robolectric.buildActivity(PublishArticleActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) editor.findViewById(R.id.et_title)).setText("abcd");
        editor.findViewById(R.id.v_publish).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("帖子标题至少5个字哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        for (Throwable t : background) t.printStackTrace();
    }

    // At phone size the Publish word sits in the tappable v_publish, which has room; a tap with a long enough
    // title goes on to publish(), which first asks for the login (the stored login is read with the hidden
    // SpKeys.DECRYPT_KEY, so nobody counts as logged in here and no post request can go out).
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void thePublishButtonShowsItsWordAndATapGoesOnToPublish() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PrePublishArticleHelper.openPublish(caller);
        PublishArticleActivity editor = Robolectric.buildActivity(PublishArticleActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View window = editor.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        View publish = editor.findViewById(R.id.v_publish);
        View word = editor.findViewById(R.id.tv_publish);
        assertSame(publish, word.getParent());
        assertTrue("publish " + publish.getWidth() + "x" + publish.getHeight(),
                word.getWidth() > 0 && publish.getHeight() > 0);

        ((EditText) editor.findViewById(R.id.et_title)).setText("A title long enough");
        publish.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.galtenor.user.account.ActivityLogin",
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void publishingAsksAUserWhoIsNotLoggedInToLogIn() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PublishArticleActivity.launch(caller);
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertNotEquals(PublishArticleActivity.class.getName(), next.getComponent().getClassName());
    }

    // A first post from a screen (a ComponentActivity) shows the notice on its panel; its Got it button shows its
    // whole word on its own ground and goes on to the editor.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theNoticeBeforeAFirstPostIsAPanelWhoseGotItOpensTheEditor() {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        PrePublishArticleHelper.openPublish(caller);
        Dialog notice = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        assertNotNull(((View) notice.findViewById(R.id.tv_title).getParent()).getBackground());
        TextView gotIt = notice.findViewById(R.id.btn_i_know);
        assertEquals(caller.getString(R.string.i_know), gotIt.getText().toString());
        assertNull(gotIt.getBackgroundTintList());
        assertTrue(gotIt.getHeight() + " for a line of " + gotIt.getLineHeight(), gotIt.getHeight() - gotIt.getCompoundPaddingTop()
                - gotIt.getCompoundPaddingBottom() >= gotIt.getLineHeight());

        gotIt.performClick();
        assertFalse(notice.isShowing());
        assertEquals(PublishArticleActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
    }

    // A user posts a local 1920x1080 video turned by 180 degrees: the post's video info keeps it 1920 wide and 1080
    // high. The upload reaches prepareVideo only for a logged-in user with an upload token, so it is called as
    // uploadVideo calls it; with no bitrate known the video is not compressed.
    @Test
    public void aVideoTurnedBy180DegreesKeepsItsWidthAndHeight() {
        String path = "/sdcard/DCIM/turned.mp4";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "180");
        VideoInfo video = new VideoInfo();
        video.path = path;

        assertNull(VideoImageUploader.prepareVideo(RuntimeEnvironment.getApplication(), video, null));
        assertEquals("width x height", "1920x1080", video.width + "x" + video.height);
    }
}
