/*
 * Shares a single Gson instance, created once when the class loads.
 */
package com.galtenor.kxqp.util;

import com.google.gson.Gson;

public class GsonFactory {
    private static Gson sGson;
    static {
        sGson = new Gson();
    }
    public static Gson getGson(){
        return sGson;
    }
}
