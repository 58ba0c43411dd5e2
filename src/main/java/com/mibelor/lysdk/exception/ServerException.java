/*
 * Checked exception offering both an empty and a message-taking constructor.
 */
package com.mibelor.lysdk.exception;

public class ServerException extends Exception {
    public ServerException() {
    }

    public ServerException(String s) {
        super(s);
    }


}
