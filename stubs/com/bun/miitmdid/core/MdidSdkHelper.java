/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves. No device identifier
 * service exists here: the certificate is not accepted and InitSdk answers "device not supported"
 * without calling the listener.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    public static boolean InitCert(Context context, String certPem) {
        return false;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT;
    }

    /**
     * Receives the identifiers from the six-argument InitSdk.
     */
    public interface OnIdSupplied {
        void onSupport(IdSupplier supplier);
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, OnIdSupplied listener) {
        return ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
