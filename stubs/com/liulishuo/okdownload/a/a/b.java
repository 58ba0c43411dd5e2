/*
 * Stand-in for okdownload's download info (com.liulishuo.okdownload.a.a.b): the total length.
 */
package com.liulishuo.okdownload.a.a;

public class b {
    private final long totalLength;

    public b(long totalLength) {
        this.totalLength = totalLength;
    }

    /** Total length in bytes, -1 when the server did not say. */
    public long g() {
        return totalLength;
    }
}
