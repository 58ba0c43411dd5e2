/*
 * Five thread modes in a fixed order; ordinal runs from POSTING at 0 to ASYNC at 4.
 */
package com.mibelor.lysdk.router;

public enum  ThreadMode {
    POSTING,
    MAIN,
    MAIN_ORDERED,
    BACKGROUND,
    ASYNC
}
