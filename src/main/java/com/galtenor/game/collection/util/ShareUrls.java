package com.galtenor.game.collection.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Addresses of the shared collection pages.
 */
public class ShareUrls {
    public static final String baseUrl = "https://api.collection-service.example/gamelist/share";

    public static String encodeTitle(String title) {
        if (title == null) {
            return "";
        }
        try {
            return URLEncoder.encode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return title;
        }
    }
}
