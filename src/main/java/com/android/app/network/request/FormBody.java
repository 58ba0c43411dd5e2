package com.android.app.network.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form body ("application/x-www-form-urlencoded"): each key and value URL-encoded in UTF-8,
 * joined with '=' and '&'. Null values are sent as empty.
 */
public class FormBody extends RequestBody {
    private final Map<String, String> params;

    FormBody(Builder builder) {
        this.params = builder.params;
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public byte[] content() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString().getBytes(Charset.forName("UTF-8"));
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder params(Map<String, String> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public FormBody build() {
            return new FormBody(this);
        }
    }
}
