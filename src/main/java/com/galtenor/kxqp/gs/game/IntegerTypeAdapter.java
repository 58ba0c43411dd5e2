/*
 * Gson adapter that reads and writes a JSON value as an Integer, falling back to a default given
 * at construction. Reading does not throw on a bad value: nulls, booleans, unparsable strings and
 * anything nextInt rejects all yield the default. Writing puts the default in place of null.
 */
package com.galtenor.kxqp.gs.game;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerTypeAdapter extends TypeAdapter {
    private Integer defaultValue;

    @Override
    public Object read(JsonReader in) throws IOException {
        return readValue(in);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeValue(out, (Integer)value);
    }

    public IntegerTypeAdapter(Integer defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * A null value is written as the default; any error is logged and rethrown, wrapped in
     * IOException when it is not one already.
     */
    public void writeValue(JsonWriter out, Integer value) throws IOException {
        try {
            out.value((value != null) ? value : defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IntegerTypeAdapter", "write: ex = [ " + e + "]");
            throw (e instanceof IOException) ? (IOException) e : new IOException(e);
        }
    }

    /**
     * Each branch consumes the peeked value so the reader moves on to the next token; when nextInt
     * fails, for example on an object, skipValue consumes it instead and the default is returned.
     */
    public Integer readValue(JsonReader in) throws IOException {
        Integer res = defaultValue;
        try {
            //返回结构可能为数字类型，也可能为非空字符串，TODO 其他类型待验证
            switch (in.peek()) {
                case NULL:
                    in.nextNull();
                    break;
                case BOOLEAN:
                    in.nextBoolean();
                    break;
                case STRING:
                    String value = in.nextString();
                    res = parseIntOrDefault(value, defaultValue);
                    break;
                default:
                    res = in.nextInt();
                    break;
            }
        } catch (Exception e) {
            Log.e("IntegerTypeAdapter", "Not a number", e);
            in.skipValue();
        }
        return res;
    }

    /**
     * Integer.parseInt does no trimming: "42" gives 42, while " 42", "4.2", "abc" or null give
     * defValue.
     */
    public static Integer parseIntOrDefault(String value, Integer defValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            Log.e("IntegerTypeAdapter", "optInt: ex = [ " + e + "]");
        }

        return defValue;
    }
}
