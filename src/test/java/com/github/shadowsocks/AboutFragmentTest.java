package com.github.shadowsocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.galtenor.kxqp.gs.util.AesUtil;
import com.zero.support.core.AppContext;

import java.lang.reflect.Field;

// The accelerator module's about page, in the module's main screen: its text with links that the screen opens.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void aboutPageLinksOpenThroughTheMainScreen() throws Exception {
        // The title's version comes from AppInfo2, which reads the stored user id through AesUtil, whose key the code
        // hides; the tests bring one of their own (as KeyedApplication does).
        Field key = AesUtil.class.getDeclaredField("key");
        key.setAccessible(true);
        key.set(null, "tests-own-key-16");
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView about = main.findViewById(R.id.tv_about);
        assertTrue(about.getText().toString().contains("accelerator"));
        assertTrue(about.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) about.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertTrue(links[0] instanceof AboutFragment.LinkSpan);

        links[0].onClick(about);
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://github.com/shadowsocks/shadowsocks-android", opened.getDataString());
    }
}
