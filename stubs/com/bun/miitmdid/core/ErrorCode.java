/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves. No device identifier
 * service exists here: the certificate is not accepted and InitSdk answers "device not supported"
 * without calling the listener.
 */
package com.bun.miitmdid.core;

public class ErrorCode {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_ERROR_CERT_ERROR = 1008616;
}
