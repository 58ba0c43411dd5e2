/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves. No device identifier
 * service exists here: the certificate is not accepted and InitSdk answers "device not supported"
 * without calling the listener.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
