package com.galtenor.user.account.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the password-free (carrier) login. The carrier session comes from the one-click
 * login service, which is not available here (see binding.LoginFlowManager): there is no
 * session id, so the password-free login ends in its error path.
 */
public class PwdFreeLoginUtil {

    public interface StatusListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * The carrier session id; null when the carrier login service is not available.
     */
    public static String getSessionId(Context context) {
        return null;
    }

    /**
     * The carrier check runs over mobile data; without a carrier session there is no network
     * to switch back from.
     */
    public static void switchToWifiNetWork(Context context) {
    }

    /**
     * Lower-case hex MD5 of the text.
     */
    public static String encryptMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
