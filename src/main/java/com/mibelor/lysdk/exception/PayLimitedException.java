/*
 * Checked exception whose optional text becomes the Exception message.
 */
package com.mibelor.lysdk.exception;

public class PayLimitedException extends Exception {
    public PayLimitedException() {
    }

    public PayLimitedException(String s) {
        super(s);
    }
}
