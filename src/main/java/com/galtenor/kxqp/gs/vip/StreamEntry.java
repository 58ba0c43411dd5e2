/*
 * Describes one named input with a known length that can be opened as a stream.
 */
package com.galtenor.kxqp.gs.vip;

import java.io.InputStream;

public interface StreamEntry {

    String getName() throws Exception;

    long getLength() throws Exception;

    InputStream openStream() throws Exception;
}
