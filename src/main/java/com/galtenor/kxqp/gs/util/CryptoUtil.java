package com.galtenor.kxqp.gs.util;

/**
 * The crypto helpers of {@link com.galtenor.kxqp.util.CryptoUtil}, under this package's name.
 */
public class CryptoUtil extends com.galtenor.kxqp.util.CryptoUtil {
}
