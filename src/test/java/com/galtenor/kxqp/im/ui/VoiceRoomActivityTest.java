package com.galtenor.kxqp.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.LocalServer;
import com.mibelor.ggspace.main.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The voice room as the floating entrance opens it (VoiceRoomActivity.start), the room's data from the community
// server, laid out on a 1080x1920 screen.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class VoiceRoomActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void theMessageListTakesTheRoomBetweenTheHeaderAndAudiencesAndTheBottomBar() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // IM and start-up work, not here
        server.serveCommunityHost();
        server.answer("/apiservice/voiceroom/detail", "{\"code\":1,\"data\":{\"id\":42,\"name\":\"Night raid\",\"number\":\"3\"}}");
        Application app = RuntimeEnvironment.getApplication();
        VoiceRoomActivity.start(app, 42, null);
        VoiceRoomActivity room = Robolectric.buildActivity(VoiceRoomActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        TextView name = room.findViewById(R.id.tv_room_name);
        for (int i = 0; i < 100 && !"Night raid".contentEquals(name.getText()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        View screen = room.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);

        TextView audiences = room.findViewById(R.id.tv_audiences_count);
        View messages = room.findViewById(R.id.rv_message);
        View input = room.findViewById(R.id.v_input);
        assertEquals("Night raid", name.getText().toString());
        assertEquals("3", audiences.getText().toString());
        assertTrue("header " + top(name) + ", audiences " + top(audiences), top(name) + name.getHeight() <= top(audiences));
        assertTrue("audiences end " + (top(audiences) + audiences.getHeight()) + ", messages " + top(messages),
                top(audiences) + audiences.getHeight() <= top(messages));
        assertTrue("message list height " + messages.getHeight(), messages.getHeight() > 1920 / 4);
        assertTrue("messages end " + (top(messages) + messages.getHeight()) + ", input " + top(input),
                top(messages) + messages.getHeight() <= top(input) && top(input) + input.getHeight() <= 1920);
    }
}
