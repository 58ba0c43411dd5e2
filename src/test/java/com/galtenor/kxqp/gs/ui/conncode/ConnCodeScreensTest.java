package com.galtenor.kxqp.gs.ui.conncode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ConnCodeScreensTest {
    private static final AtomicBoolean codeServerDown = new AtomicBoolean();

    private static void answerCodeRequestsWithServerError() {
        // ggcode.php requests are answered here with a server error; nothing leaves the machine.
        NetUtils.setExtraInterceptor(chain -> {
            if (codeServerDown.get() && chain.request().url().encodedPath().endsWith("ggcode.php")) {
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(500).message("down")
                        .body(ResponseBody.create(MediaType.get("text/plain"), "")).build();
            }
            return chain.proceed(chain.request());
        });
    }

    private static void waitUntilVisible(View view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void myConnectionCodesOfferRetryWhenTheServerFails() throws Exception {
        answerCodeRequestsWithServerError();
        codeServerDown.set(true);
        try {
            Activity mine = Robolectric.buildActivity(MineConncodeActivity.class).setup().get();
            View retry = mine.findViewById(ResourceUtil2.getId(mine, "tv_retry"));
            waitUntilVisible(retry);
            assertEquals(View.VISIBLE, retry.getVisibility());
            assertEquals(View.GONE, mine.findViewById(ResourceUtil2.getId(mine, "list_view")).getVisibility());
            assertEquals(View.GONE, mine.findViewById(ResourceUtil2.getId(mine, "rl_loading")).getVisibility());
        } finally {
            codeServerDown.set(false);
        }
    }

    @Test
    public void purchasePageOffersRetryWhenThePriceCannotBeLoaded() throws Exception {
        answerCodeRequestsWithServerError();
        codeServerDown.set(true);
        try {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            ConnectionCodeFragment page = new ConnectionCodeFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            View root = page.getView();
            View retry = root.findViewById(ResourceUtil2.getId(host, "tv_retry"));
            waitUntilVisible(retry);
            assertEquals(View.VISIBLE, retry.getVisibility());
            assertEquals(View.GONE, root.findViewById(ResourceUtil2.getId(host, "ll_content")).getVisibility());
        } finally {
            codeServerDown.set(false);
        }
    }
}
