/*
 * Stand-in for okdownload's end cause (com.liulishuo.okdownload.a.b.a).
 */
package com.liulishuo.okdownload.a.b;

public enum a {
    COMPLETED, ERROR
}
