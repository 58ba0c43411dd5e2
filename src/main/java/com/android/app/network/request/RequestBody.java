package com.android.app.network.request;

/**
 * The body of a {@link Request}: its content type and bytes.
 */
public abstract class RequestBody {

    public abstract String contentType();

    public abstract byte[] content();

    okhttp3.RequestBody toOkHttp() {
        return okhttp3.RequestBody.create(okhttp3.MediaType.parse(contentType()), content());
    }
}
