package com.galtenor.kxqp.im.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.im.entity.VoiceRoomInfo;
import com.galtenor.kxqp.im.vm.VoiceRoomGamesViewModel;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.AppContext;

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
// and closes.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreateVoiceRoomDialogTest {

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
