/*
 * Turns a raw response string into a ResponseData with parsed content.
 */
package com.galtenor.kxqp.gs.discover.presenter;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;

public interface ResponseParser<T> {
    ResponseData<T> parse(String source);
}
