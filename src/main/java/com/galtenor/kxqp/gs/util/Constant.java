package com.galtenor.kxqp.gs.util;

/**
 * Keys of the app's stored values. The key of the stored first-start time is not part of these
 * sources (like AesUtil's key it is left empty), so a stored time can't be read and the trial
 * counts from 0, that is, as over.
 */
public class Constant {
    public static final String initTimeKey = "";
}
