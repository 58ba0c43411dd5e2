/*
 * Holds the outcome of an OBB check: a RESULT_* code, an update flag, and the related app info.
 * The three static setters always write the code and the flag together, so update is true for
 * RESULT_UPDATE and RESULT_HIATUS and false for RESULT_NORMAL.
 */
package com.galtenor.kxqp.gs.bean;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class CheckObbVersionUpdateResult {
    public static final int RESULT_NORMAL = 0;
    public static final int RESULT_UPDATE = 1;
    public static final int RESULT_HIATUS = 2;

    public boolean update = false;
    public int result;

    public GaltenorAppInfo mGaltenorAppInfo;

    /**
     * Each setter needs a non-null argument and never changes the app info field.
     */
    public static void setHiatusType(CheckObbVersionUpdateResult data) {
        data.result = RESULT_HIATUS;
        data.update = true;
    }

    public static void setUpdateType(CheckObbVersionUpdateResult data) {
        data.result = RESULT_UPDATE;
        data.update = true;
    }

    public static void setNormalType(CheckObbVersionUpdateResult data) {
        data.result = RESULT_NORMAL;
        data.update = false;
    }

    @Override
    public String toString() {
        return "CheckObbVersionUpdateResult{" +
                "update=" + update +
                ", result=" + result +
                ", mGaltenorAppInfo=" + mGaltenorAppInfo +
                '}';
    }
}
