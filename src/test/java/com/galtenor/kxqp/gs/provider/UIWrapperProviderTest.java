package com.galtenor.kxqp.gs.provider;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The provider the virtual space asks, through the manifest's authority, whether a game's intent may go out.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class UIWrapperProviderTest {
    private static final String AUTHORITY = "com.mibelor.ggspace.main:UIWrapperProvider";

    private static int answer(Intent fromGame) {
        Bundle event = new Bundle();
        event.putLong("extra.uievent.arg.event", 2L);
        event.putParcelable("extra.uievent.arg.1", fromGame);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .call(Uri.parse("content://" + AUTHORITY), "method.uievent", null, event)
                .getInt("extra.uievent.result.code", -1);
    }

    @Test
    public void gameMayNotOpenYoutubeButItsOtherIntentsGoOut() {
        Robolectric.setupContentProvider(UIWrapperProvider.class, AUTHORITY);
        assertEquals(1, answer(new Intent(Intent.ACTION_VIEW).setPackage("com.google.android.youtube")));
        assertEquals(1, answer(new Intent(Intent.ACTION_MAIN).setPackage("com.google.android.youtube")));
        assertEquals(0, answer(new Intent(Intent.ACTION_VIEW).setPackage("com.example.browser")));
    }
}
