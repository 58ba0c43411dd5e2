package com.galtenor.kxqp.im.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.im.entity.VoiceRoomInfo;
import com.galtenor.kxqp.im.vm.VoiceRoomGamesViewModel;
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
import org.robolectric.shadows.ShadowToast;


// Creating a voice room: once the server hands back the new room, the dialog enters it through
// the app's voice room entry (VoiceRoomHelper2, which says voice rooms are not available here)
// and closes. The community server is one of the test's own on this machine.
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyedApplication.class)
public class CreateVoiceRoomDialogTest {

    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        server.serveCommunityHost();
    }

    @Test
    public void aRoomWithNoRequirementPickedIsCreated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        PassportManager.login(1L, "tests-token", 1L);
        server.answer("/apiservice/voiceroom/game/list", "{\"code\":1,\"data\":{\"list\":[{\"id\":5,\"name\":\"G\"}]}}");
        server.answer("/apiservice/voiceroom/tag/list", "{\"code\":1,\"data\":{\"list\":[]}}");
        server.answer("/apiservice/voiceroom/create", "{\"code\":1,\"data\":{\"id\":88}}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreateVoiceRoomDialog dialog = CreateVoiceRoomDialog.newInstance(5);
        dialog.showDialog(activity.getSupportFragmentManager());
        for (int i = 0; i < 100 && server.last("/apiservice/voiceroom/tag/list") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ((TextView) dialog.getDialog().findViewById(R.id.et_room_name)).setText("Night duo");
        dialog.getDialog().findViewById(R.id.v_create).performClick();
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag("CreateVoiceRoom") != null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        String request = server.last("/apiservice/voiceroom/create");
        assertTrue(request, request.contains("gameid=5") && request.contains("name=Night duo") && !request.contains("tags"));
        assertEquals(app.getString(R.string.voice_room_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spinnerGoesWhenThePreselectedGameIsNotListed() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        server.answer("/apiservice/voiceroom/game/list", "{\"code\":1,\"data\":{\"list\":[{\"id\":5,\"name\":\"G\"}]}}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreateVoiceRoomDialog dialog = CreateVoiceRoomDialog.newInstance(9);
        dialog.showDialog(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        View loading = dialog.getDialog().findViewById(R.id.v_loading);
        for (int i = 0; i < 100 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void createdRoomIsEnteredAndTheDialogCloses() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreateVoiceRoomDialog dialog = CreateVoiceRoomDialog.newInstance(0);
        dialog.showDialog(host.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.getDialog().isShowing());
        View create = dialog.getDialog().findViewById(R.id.v_create);
        assertTrue(create.isEnabled());

        VoiceRoomInfo room = new VoiceRoomInfo();
        room.id = 77;
        VoiceRoomGamesViewModel games = new ViewModelProvider(dialog).get(VoiceRoomGamesViewModel.class);
        ((ZmLiveData<VoiceRoomInfo>) games.getRoomInfo()).setValue(room);
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.voice_room_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("CreateVoiceRoom"));
    }
}
