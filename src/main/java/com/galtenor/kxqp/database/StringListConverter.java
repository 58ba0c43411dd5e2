/*
 * Converts between a list of strings and its JSON array text with Gson, and returns null for empty
 * input and for failures.
 */
package com.galtenor.kxqp.database;

import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.ListUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class StringListConverter {

    /**
     * 转换json
     */
    public List<String> jsonToStringList(String data) {
        // Null or empty text returns null without parsing. Malformed JSON is printed and also
        // gives null, while "[\"a\",\"b\"]" gives [a, b].
        if(!TextUtils.isEmpty(data)){
            try {
                Type type = new TypeToken<List<String>>() {}.getType();
                return new Gson().fromJson(data, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 转换json
     */
    public String stringListToJson(List<String> data) {
        // A list that ListUtil.isEmpty reports as empty becomes null rather than "[]", so it reads
        // back as null, not as an empty list.
        if(!ListUtil.isEmpty(data)){
            try {
                return new Gson().toJson(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
