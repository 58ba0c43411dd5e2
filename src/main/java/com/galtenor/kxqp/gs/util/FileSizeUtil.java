/*
 * Formats byte counts with English unit labels whatever the device locale, and converts byte
 * counts into KB, MB, GB or TB values using powers of 1024.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.format.Formatter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文件大小以英文单位显示
 */
public class FileSizeUtil {

  /**
   * Maps a unit label to its power of 1024; lookups are case-sensitive.
   */
  private static final Map<String, Integer> unitExponents = new HashMap<>();

  static {
    unitExponents.put("KB", 1);
    unitExponents.put("MB", 2);
    unitExponents.put("GB", 3);
    unitExponents.put("TB", 4);
  }

  public static String formatSizeInEnglish(Context context, long size) {
    // Copies the current configuration so that forcing English affects only the temporary context
    // handed to Formatter, not the caller's resources.
    Configuration configuration = new Configuration(context.getResources().getConfiguration());
    configuration.locale = Locale.ENGLISH;
    return Formatter.formatFileSize(
        context.createConfigurationContext(configuration), size);
  }

  public static String formatShortSizeInEnglish(Context context, long size) {
    Configuration configuration = new Configuration(context.getResources().getConfiguration());
    configuration.locale = Locale.ENGLISH;
    // Same as above but with formatShortFileSize's shorter, rounded form.
    return Formatter.formatShortFileSize(
        context.createConfigurationContext(configuration), size);
  }

  public static double toUnitSize(long size, String unit) {
    Integer exponent = unitExponents.get(unit);
    if (exponent == null) {
      exponent = 0;
    }
    // Example: 3145728 with "MB" gives 3145728 / 1024^2 = 3.0; an unknown label such as "kb" has
    // exponent 0 and returns the byte count unchanged.
    return size / Math.pow(1024, exponent);
  }

  /** The size in the given unit ("KB", "MB", ...), as toUnitSize computes it. */
  public static double convertSize(long size, String unit) {
    return toUnitSize(size, unit);
  }
}
