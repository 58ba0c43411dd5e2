/*
 * Lets a request body log its own content when requests are dumped.
 */
package com.zero.support.core.api;

public interface Dumpable {
    void dump();
}
