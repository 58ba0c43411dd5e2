package com.galtenor.kxqp.gs.discover.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.gs.discover.circle.adapter.CircleMsgAdapter;
import com.mibelor.ggspace.main.R;
import com.quick.sdk.passport.PassportManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

// The old circle's message centre (the messages come from the circle server, a server of the test's own on this
// machine, and are kept in the app database) and the post editor its notices open.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class CircleMsgCenterActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        PassportManager.login(1L, "tests-token", 1L);
        server.answer("/com/msglist", "{\"code\":1,\"data\":["
                + "{\"push_msgid\":31,\"type\":2,\"from_rid\":20,\"from_nickname\":\"Ann\",\"content\":\"Nice post\",\"blog_id\":7,\"ctime\":1700000000},"
                + "{\"push_msgid\":30,\"type\":1,\"from_nickname\":\"Circle\",\"content\":\"Your post was sent back, 点击修改 and post it again\","
                + "\"blog_id\":9,\"app_id\":5,\"ctime\":1699990000}]}");
        server.answer("/com/blogdetail", "{\"code\":1,\"data\":{\"blogid\":9,\"content\":\"My first post\",\"imgs\":[\"http://localhost/a.png\"]}}");
        CommentApi.host = server.url();
    }

    @Test
    public void theServersMessagesShowNewestFirstAndOpenTheirPostOrTheEditor() throws Exception {
        CircleMsgCenterActivity activity = Robolectric.buildActivity(CircleMsgCenterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        CircleMsgAdapter adapter = (CircleMsgAdapter) list.getAdapter();

        waitFor(() -> adapter.getCurrentList().size() == 2);

        assertTrue(server.last("/com/msglist").contains("push_msgid=0"));
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.item_name_tv)).getText().toString());

        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleBlogDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, detail.getIntExtra("INTENT_ID", 0));

        TextView notice = list.getChildAt(1).findViewById(R.id.item_msg_content_tv);
        Spanned text = (Spanned) notice.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(notice);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubmitArticleActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(9, editor.getIntExtra("blog_id", 0));
        assertEquals(5, editor.getIntExtra("app_id", 0));
    }

    @Test
    public void theEditorStartsFromThePostItWasOpenedOn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitArticleActivity.class)
                .putExtra("blog_id", 9).putExtra("app_id", 5);
        SubmitArticleActivity activity = Robolectric.buildActivity(SubmitArticleActivity.class, intent).setup().get();
        EditText content = activity.findViewById(R.id.et_content);
        RecyclerView images = activity.findViewById(R.id.rv_images);

        waitFor(() -> "My first post".contentEquals(content.getText()) && images.getAdapter().getItemCount() == 1);

        assertTrue(server.last("/com/blogdetail").contains("blogid=9"));
        assertTrue(activity.findViewById(R.id.tv_publish).isEnabled());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
