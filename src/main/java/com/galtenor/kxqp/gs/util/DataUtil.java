/*
 * Passes a string through AesUtil.encryptString and returns that result unchanged.
 */
package com.galtenor.kxqp.gs.util;

public class DataUtil {
    public static String handleData(String data){
        return AesUtil.encryptString(data);
    }
}
