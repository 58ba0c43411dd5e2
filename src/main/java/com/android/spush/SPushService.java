package com.android.spush;

/**
 * Switch of the message-center push, read from the user's settings when the service starts.
 */
public class SPushService {
    public static boolean ENABLE = true;
}
