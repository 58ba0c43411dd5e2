package com.galtenor.kxqp.gs.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.mibelor.ggspace.main.R;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import okhttp3.HttpUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// The feedback form's host, as the help page hands it on: it waits for the feedback types, and without the server
// it says so and closes (nothing was shown yet); with them it shows the types as chips.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class FeedbackAndHelpActivityTest {

    @Rule
    public final LocalServer server = new LocalServer();

    // With the server's types the first chip is drawn picked (filled) and the others bordered; a tap moves the pick.
    // At phone size the help links above stand side by side at one height, "Common questions" on two lines, whole.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePickedTypeChipIsFilledAndTheOthersBordered() throws Exception {
        String types = "{\"code\":0,\"data\":[{\"type_id\":\"1\",\"type_name\":\"Bug\"},{\"type_id\":\"2\",\"type_name\":\"Idea\"}]}";
        server.answer("/feedback/get-type", AesUtil.xorTransform(Base64.encodeToString(
                types.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "RESPONSE_KEY_PLACEHOLDER", "base64"));
        NetUtils.setExtraInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(
                HttpUrl.get(server.url()).resolve(chain.request().url().encodedPath())).build()));
        FeedbackAndHelpActivity page = Robolectric.buildActivity(FeedbackAndHelpActivity.class).setup().get();
        GridView chips = null;
        for (int i = 0; i < 500 && chips == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            chips = page.findViewById(R.id.feedback_types);
        }
        View window = page.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        assertEquals(R.drawable.bg_text_border_green_solid, ground(chips, 0));
        chips.performItemClick(chips.getChildAt(1), 1, 1);
        assertEquals(R.drawable.bg_text_border_green_solid, ground(chips, 1));
        assertEquals(R.drawable.bg_text_border, ground(chips, 0));
        TextView common = page.findViewById(R.id.feedback_common_problems);
        assertEquals(page.findViewById(R.id.feedback_novice_tutorial).getTop(), common.getTop());
        assertTrue(common.getHeight() - common.getCompoundPaddingTop() - common.getCompoundPaddingBottom()
                >= common.getLayout().getHeight());
    }

    private static int ground(GridView chips, int position) {
        return shadowOf(chips.getChildAt(position).findViewById(R.id.feedback_types_item).getBackground()).getCreatedFromResId();
    }

    @Test
    public void withoutTheFeedbackTypesThePageReportsTheServerAndCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackAndHelpActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 3);
        intent.putExtras(bundle);
        FeedbackAndHelpActivity page = Robolectric.buildActivity(FeedbackAndHelpActivity.class, intent).setup().get();
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(page.isFinishing());
        assertEquals(page.getString(R.string.connect_service_error), ShadowToast.getTextOfLatestToast());
    }
}
