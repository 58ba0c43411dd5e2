/*
 * Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect), which no registry serves.
 * QQ sign-in and sharing are not available here: each request answers its listener with an error.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "UiError{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
