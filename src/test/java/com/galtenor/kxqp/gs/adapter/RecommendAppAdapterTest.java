package com.galtenor.kxqp.gs.adapter;

import static org.junit.Assert.assertSame;

import android.app.Application;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The "recommended for you" row of a game's detail page, which takes the download state of its apps as it changes.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class RecommendAppAdapterTest {

    @Test
    public void changedAppReplacesItsRowIncludingTheLast() {
        List<GaltenorAppInfo> apps = new ArrayList<>();
        apps.add(new GaltenorAppInfo("com.example.first", 0));
        apps.add(new GaltenorAppInfo("com.example.last", 0));
        RecommendAppAdapter adapter = new RecommendAppAdapter(RuntimeEnvironment.getApplication(), apps);

        GaltenorAppInfo first = new GaltenorAppInfo("com.example.first", 2);
        GaltenorAppInfo last = new GaltenorAppInfo("com.example.last", 2);
        adapter.notifyAppInfoChanged(Collections.singletonList(first));
        adapter.notifyAppInfoChanged(Collections.singletonList(last));

        assertSame(first, adapter.getData().get(0));
        assertSame(last, adapter.getData().get(1));
    }
}
