package com.mibelor.lysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.mibelor.lysdk.app.PayFragment;
import com.mibelor.lysdk.app.StubActivity;
import com.mibelor.lysdk.app.VerifyIDFragment;
import com.mibelor.lysdk.app.vo.VerifyInfo;
import com.mibelor.lysdk.engine.StubRequest;
import com.mibelor.lysdk.engine.StubViewModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

// The game SDK's login and pay requests as its screen (StubActivity) hands them to the app's engines
// (OurLoginEngine, OurPayEngine), against a pay server on this machine.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class LysdkEngineTest {
    private final Map<String, String> answers = new HashMap<>();
    private HttpServer server;
    private String payHost;
    private ActivityController<StubActivity> controller;
    private StubActivity activity;
    private StubViewModel model;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = answers.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "{\"code\":404}" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        payHost = ServerUrls.payHost;
        ServerUrls.payHost = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        LYSdk.init(RuntimeEnvironment.getApplication(), "1", "op", null);
        LYSdk.getInstance().getAppConfig().edit().clear().commit();
        Bundle user = new Bundle();
        user.putString("key_ly_id", "42");
        user.putBoolean("key_login_status", true);
        LYSdk.getInstance().setUser(new LYUser(user));
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(StubActivity.class, intent).setup();
        activity = controller.get();
        model = new ViewModelProvider(activity).get(StubViewModel.class);
    }

    @After
    public void tearDown() {
        // Closing the screen clears its view model, which takes the engine off the SDK's event bus.
        if (controller != null) {
            controller.destroy();
        }
        ServerUrls.payHost = payHost;
        server.stop(0);
    }

    @Test
    public void loginOfUnverifiedMinorOpensRealNameForm() throws Exception {
        answers.put("/plat/get-game-time",
                "{\"code\":0,\"data\":{\"age\":12,\"leftTime\":0,\"totalTime\":90,\"is_adult\":0,\"is_real\":0,\"enable_real\":1}}");
        Intent intent = new Intent();
        intent.putExtra("type", StubRequest.TYPE_LOGIN);
        intent.putExtra("appId", "app1");
        intent.putExtra("pkg", "com.game.demo");

        open(intent);
        Dialog dialog = shown(VerifyIDFragment.class);
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) form.getChildAt(2)).getChildAt(1).performClick();
        TextView hint = (TextView) form.getChildAt(1);
        for (int i = 0; i < 100 && hint.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // Submitting the empty form is refused by the engine's check, and the login stays open.
        assertEquals(activity.getString(R.string.lysdk_state_verify_name_null), hint.getText().toString());
        assertEquals(null, model.getLiveData().getValue());
    }

    @Test
    public void verifiedNameWhosePlayTimeFetchFailsEndsTheLogin() throws Exception {
        answers.put("/plat/get-game-time",
                "{\"code\":0,\"data\":{\"age\":12,\"leftTime\":0,\"totalTime\":90,\"is_adult\":0,\"is_real\":0,\"enable_real\":1}}");
        answers.put("/plat/to-check-name", "{\"code\":0,\"data\":{\"is_real\":1}}");
        Intent intent = new Intent();
        intent.putExtra("type", StubRequest.TYPE_LOGIN);
        intent.putExtra("appId", "app1");
        intent.putExtra("pkg", "com.game.demo");
        // The check request is encrypted with AesUtil's key, which the code hides: a key of the test's own, as in
        // KeyedApplication.
        Field key = AesUtil.class.getDeclaredField("key");
        key.setAccessible(true);
        Object hidden = key.get(null);
        key.set(null, "tests-own-key-16");
        try {
            open(intent);
            Dialog dialog = shown(VerifyIDFragment.class);
            answers.put("/plat/get-game-time", "{\"code\":500,\"message\":\"busy\"}");
            VerifyInfo info = model.getCurrentViewObject(VerifyIDFragment.class);
            info.setName("Li Lei");
            info.setIdCard("110101200001011234");
            ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            ((ViewGroup) form.getChildAt(2)).getChildAt(1).performClick();
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            key.set(null, hidden);
        }

        // The name checks out but the play time can't be read: the game gets an error instead of waiting on.
        assertTrue(activity.isFinishing());
        assertEquals(115, shadowOf(activity).getResultIntent().getBundleExtra("lysdk_response").getInt("code"));
    }

    @Test
    public void payRequestShowsPayWaysAndEndsNotPaid() throws Exception {
        answers.put("/order-api/get-pay-type", "{\"code\":0,\"data\":{\"payType\":3}}");
        answers.put("/order-api/make-order",
                "{\"code\":0,\"data\":{\"appId\":\"app1\",\"orderNo\":\"n1\",\"order\":\"c1\",\"status\":1}}");
        answers.put("/sdk-alipay", "{\"code\":0,\"data\":{\"orderParam\":{\"order\":\"c1\"}}}");
        Intent intent = new Intent();
        intent.putExtra("type", StubRequest.TYPE_PAY);
        intent.putExtra("appId", "app1");
        intent.putExtra("pkg", "com.game.demo");
        intent.putExtra("openId", "op_42");
        intent.putExtra("data", "{\"goods\":\"gems\"}");
        intent.putExtra("description", "100 gems");
        intent.putExtra("price", 600L);

        open(intent);
        Dialog dialog = shown(PayFragment.class);
        ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        ViewGroup goods = (ViewGroup) column.getChildAt(1);
        assertEquals("100 gems", ((TextView) goods.getChildAt(0)).getText().toString());
        assertEquals("6.00", ((TextView) goods.getChildAt(1)).getText().toString());
        column.getChildAt(3).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // The game gets the answer "pay not available" as the screen's result.
        assertEquals(113, shadowOf(activity).getResultIntent().getBundleExtra("lysdk_response").getInt("code"));
        assertFalse(model.getLiveData().getValue().isSuccess());
    }

    private Dialog shown(Class<? extends DialogFragment> screen) throws Exception {
        Fragment fragment = null;
        for (int i = 0; i < 200 && fragment == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            fragment = activity.getSupportFragmentManager().findFragmentByTag(screen.getName());
        }
        assertEquals(screen, fragment.getClass());
        return ((DialogFragment) fragment).getDialog();
    }
}
