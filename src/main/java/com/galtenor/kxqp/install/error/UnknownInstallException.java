/*
 * Install failure with no specific cause, always raised with the fixed code -2.
 */
package com.galtenor.kxqp.install.error;

public class UnknownInstallException extends InstallException {
    public UnknownInstallException(String message) {
        super(message, -2);
    }
}
