package com.android.app.network.request;

import java.nio.charset.Charset;

/**
 * A raw JSON body, sent as "application/json; charset=utf-8".
 */
public class RawBody extends RequestBody {
    private final String content;
    private final String contentType;

    RawBody(Builder builder) {
        this.content = builder.content == null ? "" : builder.content;
        this.contentType = builder.contentType;
    }

    @Override
    public String contentType() {
        return contentType;
    }

    @Override
    public byte[] content() {
        return content.getBytes(Charset.forName("UTF-8"));
    }

    public static class Builder {
        private String content;
        private String contentType = "application/json; charset=utf-8";

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public RawBody build() {
            return new RawBody(this);
        }
    }
}
