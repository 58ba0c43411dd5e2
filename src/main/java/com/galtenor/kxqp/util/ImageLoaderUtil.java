/*
 * Holds no fields or methods; the class is empty.
 */
package com.galtenor.kxqp.util;

public class ImageLoaderUtil {
}
