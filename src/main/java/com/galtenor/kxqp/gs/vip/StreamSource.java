/*
 * Cursor over a sequence of inputs: advance moves to the next one, and the other methods describe
 * the current input.
 */
package com.galtenor.kxqp.gs.vip;

import java.io.InputStream;

public interface StreamSource {

    boolean advance() throws Exception;

    InputStream openStream() throws Exception;

    long getLength() throws Exception;

    String getName() throws Exception;
}
