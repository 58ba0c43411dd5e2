/*
 * Converts loosely typed values to int or long, using -1 to mean failure, and turns bytes into hex
 * text.
 */
package com.galtenor.kxqp.gs.util;

import java.text.DecimalFormat;

/**
 * 转换器
 */
public abstract class ConvertUtil {

    private static final DecimalFormat decimalFormat = new DecimalFormat("####");

    /**
     * 转整型，转换失败返回-1
     * @param value 要转换的对象，一般为Object类型
     * @return 转换成功返回转换值，否则返回-1
     */
    public static final int toInt(Object value) {
        // Numbers are narrowed by intValue, so 3.9 gives 3. Other values are parsed from toString.
        // Null or unparsable input returns -1, the same value a parsed "-1" returns.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return -1;
        } else {
            try {
                return Integer.parseInt(value.toString());
            } catch (NumberFormatException e) {
                return -1;
            }
        }

    }

    /**
     * 转长整型，转换失败返回-1
     * @param value 要转换的对象，如果不是数字类型，将调用value.toString()转换字符串
     * @return 转换成功返回转换值，否则返回-1
     */
    public static final long toLong(Object value) {
        // Same rules as toInt, within long range.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null) {
            return -1;
        } else {
            try {
                return Long.parseLong(value.toString());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }


    public static String toHexString(byte[] b) {
        if (b == null) {
            return null;
        }
        // Each byte becomes two lowercase hex digits, zero-padded below 16, so {10, -1} gives "0a"
        // then "ff", that is "0aff".
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            int v = b[i] & 0xff;
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(v, 16));
        }
        return sb.toString();
    }
}
