/*
 * Decodes a base64 image into a Bitmap and saves it to iconPath through AddGameUtil.
 */
package com.galtenor.kxqp.gs.util;

import android.graphics.Bitmap;

public class FileWriteUtil {

    public static void writeFile(String base64, String iconPath) {
        Bitmap bm = BitmapUtil.base64ToBitmap(base64);
        AddGameUtil.saveBitmapToFile(bm, iconPath);
    }
}
