package com.galtenor.kxqp.gs.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.model.FeedbackRequestData;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.mibelor.ggspace.main.R;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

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
        FeedbackAndHelpActivity page = open("{\"type_id\":\"1\",\"type_name\":\"Bug\"},{\"type_id\":\"2\",\"type_name\":\"Idea\"}");
        GridView chips = page.findViewById(R.id.feedback_types);
        assertEquals(R.drawable.bg_text_border_green_solid, ground(chips, 0));
        chips.performItemClick(chips.getChildAt(1), 1, 1);
        assertEquals(R.drawable.bg_text_border_green_solid, ground(chips, 1));
        assertEquals(R.drawable.bg_text_border, ground(chips, 0));
        TextView common = page.findViewById(R.id.feedback_common_problems);
        assertEquals(page.findViewById(R.id.feedback_novice_tutorial).getTop(), common.getTop());
        assertTrue(common.getHeight() - common.getCompoundPaddingTop() - common.getCompoundPaddingBottom()
                >= common.getLayout().getHeight());
    }

    // The first type's page (FeedbackSubFragment): the contact hint asks for the QQ number isValidContact takes, the
    // picture slot's face reads on the white page, and a long type name's words keep clear of the chip's edge.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSubPageAsksForAQqNumberAndItsSlotAndChipWordsRead() throws Exception {
        FeedbackAndHelpActivity page = open("{\"type_id\":\"1\",\"type_name\":\"Compatibilityproblems\"}");
        String hint = String.valueOf(((EditText) page.findViewById(R.id.feedback_user_info)).getHint());
        assertTrue(hint, hint.contains("QQ") && !hint.matches("(?i).*(phone|mail).*"));
        View slot = page.findViewById(R.id.feedback_select_pic);
        Bitmap shot = Bitmap.createBitmap(slot.getWidth(), slot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        slot.draw(canvas);
        int face = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (ColorUtils.calculateContrast(shot.getPixel(x, y), Color.WHITE) >= 3) face++;
            }
        }
        assertTrue("face " + face, face > shot.getWidth() * shot.getHeight() / 20);
        TextView chip = ((GridView) page.findViewById(R.id.feedback_types)).getChildAt(0).findViewById(R.id.feedback_types_item);
        float widest = 0;
        for (int i = 0; i < chip.getLayout().getLineCount(); i++) widest = Math.max(widest, chip.getLayout().getLineWidth(i));
        assertTrue(chip.getWidth() + " " + widest, chip.getWidth() - widest >= 2 * 8 * 3);
    }

    // The server turns a feedback down with an answer that has no data object: the form is still told.
    @Test
    public void aFeedbackAnswerWithoutDataStillReachesTheForm() {
        server.answer("/feedback/feedback", AesUtil.xorTransform(Base64.encodeToString("{\"code\":1,\"msg\":\"busy\"}"
                .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "RESPONSE_KEY_PLACEHOLDER", "base64"));
        NetUtils.setExtraInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(
                HttpUrl.get(server.url()).resolve(chain.request().url().encodedPath())).build()));
        boolean[] told = new boolean[1];
        FeedbackUtils.getInstance(RuntimeEnvironment.getApplication()).submitFeedback(new FeedbackRequestData().setContent("The game stops"), new AppListCallback() {
            @Override
            public void onSuccess(ResponseData<List<GaltenorAppInfo>> responseData) {
                told[0] = true;
            }

            @Override
            public void onFailure() {
                told[0] = true;
            }
        });
        assertTrue(told[0]);
    }

    private FeedbackAndHelpActivity open(String types) throws Exception {
        server.answer("/feedback/get-type", AesUtil.xorTransform(Base64.encodeToString(("{\"code\":0,\"data\":[" + types + "]}")
                .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "RESPONSE_KEY_PLACEHOLDER", "base64"));
        NetUtils.setExtraInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(
                HttpUrl.get(server.url()).resolve(chain.request().url().encodedPath())).build()));
        FeedbackAndHelpActivity page = Robolectric.buildActivity(FeedbackAndHelpActivity.class).setup().get();
        for (int i = 0; i < 500 && page.findViewById(R.id.feedback_types) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View window = page.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        return page;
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
