/*
 * Sends a fixed string as a UTF-8 body labelled with the JSON media type, whatever the text
 * actually contains.
 */
package com.zero.support.core.api;

import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;

public class TextRequestBody extends RequestBody implements Dumpable {

    private final byte[] bytes;

    public TextRequestBody(String content) {
        // Encoding once here lets contentLength report the exact byte count and lets writeTo send
        // identical bytes each time it is called.
        this.bytes = content.getBytes(Util.UTF_8);
    }


    @Override
    public MediaType contentType() {
        return ApiSupport.JSON_MEDIA_TYPE;
    }

    @Override
    public long contentLength() throws IOException {
        return bytes.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(bytes, 0, bytes.length);
    }

    @Override
    public void dump() {
        Log.e("http", new String(bytes));
    }
}
