/*
 * Wraps another request body together with an arbitrary tag object and delegates content type and
 * writing to it; a null inner body writes nothing.
 */
package com.zero.support.core.api;

import android.util.Log;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * 带有标记的 RequestBody
 */
public class TaggedRequestBody extends RequestBody implements Dumpable {
    private final RequestBody body;
    private final Object tag;

    public TaggedRequestBody(RequestBody body, Object tag) {
        this.body = body;
        this.tag = tag;
    }

    /**
     * Content length is left at RequestBody's default of -1, so the size is reported as unknown
     * even when the inner body knows it.
     */
    @Override
    public MediaType contentType() {
        return body != null ? body.contentType() : null;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (body != null) {
            body.writeTo(sink);
        }
    }

    @Override
    public void dump() {
        // Dumping follows the same order as LoggingInterceptor: self-dumping bodies first, then
        // form fields, otherwise a notice.
        if (body instanceof Dumpable) {
            ((Dumpable) body).dump();
        } else if (body instanceof FormBody) {
            FormBody form = (FormBody) body;
            for (int i = 0; i < form.size(); i++) {
                Log.e("http", "form: " + form.name(i) + ":" + form.value(i));
            }
        } else {
            Log.e("http", "not support dump");
        }
    }
}
