package com.galtenor.kxqp.gs.util;

import android.content.res.TypedArray;

/** Reads one value from a TypedArray and recycles it. */
public class AttrUtil {

    public static int getInt(TypedArray typedArray, int index, int defValue) {
        if (typedArray == null) {
            return defValue;
        }
        try {
            return typedArray.getInt(index, defValue);
        } finally {
            typedArray.recycle();
        }
    }
}
