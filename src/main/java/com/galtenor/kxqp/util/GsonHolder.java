/*
 * Holds one shared default Gson instance, created at class load.
 */
package com.galtenor.kxqp.util;

import com.google.gson.Gson;

/**
 * @description: Gson没有什么定制的地方，建议单例使用
 */
public class GsonHolder {

    private static Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

}
