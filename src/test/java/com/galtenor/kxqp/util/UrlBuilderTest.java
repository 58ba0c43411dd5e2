package com.galtenor.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @Test
    public void buildsPathWithParamsInOrderAndDropsNullPairs() {
        UrlBuilder builder = new UrlBuilder();
        builder.setPath("/api/upgrade");
        builder.addParam("uid", "7");
        builder.addParam("channel", null);
        builder.addParam("ver", "3");
        assertEquals("/api/upgrade?uid=7&ver=3", builder.build());
    }

    @Test
    public void buildWithoutPathGivesNull() {
        UrlBuilder builder = new UrlBuilder();
        builder.addParam("uid", "7");
        assertNull(builder.build());
    }
}
