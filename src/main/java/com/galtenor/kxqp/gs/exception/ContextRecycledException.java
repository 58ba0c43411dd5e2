/*
 * Unchecked IllegalStateException subtype, built with no arguments and a fixed message.
 */
package com.galtenor.kxqp.gs.exception;

public class ContextRecycledException extends IllegalStateException {
    public ContextRecycledException() {
        super("The exception should be ignore because context has recycled! ");
    }
}
