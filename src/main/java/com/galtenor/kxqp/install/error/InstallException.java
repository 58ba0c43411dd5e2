/*
 * Checked exception that pairs its message with a numeric install result code, read back through
 * getCode.
 */
package com.galtenor.kxqp.install.error;

public class InstallException extends Exception {
    public InstallException(String message, int code) {
        super(message);
        this.code = code;
    }

    private int code;

    public int getCode() {
        return code;
    }
}
