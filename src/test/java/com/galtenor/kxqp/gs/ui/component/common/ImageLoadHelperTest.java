package com.galtenor.kxqp.gs.ui.component.common;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The store cards' icons (category and recommend cards) come from the server's http addresses.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageLoadHelperTest {

    // The cards pass 12 with the address, as CategoryAppAdapter and RecommendAdapter do.
    @Test
    public void aCardsIconIsLoadedFromItsHttpAddress() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ImageView icon = new ImageView(activity);
            icon.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
            ImageLoadHelper.loadImageWithPlaceholder(activity, url, icon, 12);
            // Glide loads the picture on its own threads
            for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertNotNull(icon.getDrawable());
        } finally {
            server.stop(0);
        }
    }
}
