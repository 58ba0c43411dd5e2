/*
 * Small file and storage helpers that report problems only through logs. readFile returns a file's
 * text, and writeFile replaces a file's contents after creating any missing directories.
 * getAvailableSpace reports the free bytes on external storage. On failure they return an empty
 * string, do nothing, or return 0.
 */
package com.galtenor.kxqp.gs.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.android.app.util.log.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SDCardUtil {
    public static String readFile(String filePath, String fileName) {
        // Stays empty when the file is missing or reading fails, so callers cannot tell those
        // cases from an empty file.
        String result = "";
        try {
            File file = new File(filePath, fileName);
            if (file.exists()) {
                FileInputStream fin = new FileInputStream(file);
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                // Decodes with the platform default charset, the same one writeFile's getBytes
                // uses.
                result = new String(buffer);
                fin.close();
            }
        } catch (Exception e) {
            AppLogger.d("SDCardUtil", e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    public static void writeFile(String filePath, String fileName, String content) {
        try {
            File temp = new File(filePath);
            if (!temp.exists()) {
                temp.mkdirs();
            }
            File file = new File(filePath, fileName);
            if (file.exists()) {
                // The old file is deleted before the write, so its contents are lost even if the
                // write below then fails.
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fout = new FileOutputStream(file);
            byte[] bytes = content.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            AppLogger.d("SDCardUtil", e.getMessage());
            e.printStackTrace();
        }
    }

    public static long getAvailableSpace() {
        // Stays 0 if StatFs throws, so 0 means either no free space or an error.
        long ret = 0;
        try {
            File externalFile = Environment.getExternalStorageDirectory();
            
            StatFs stat = new StatFs(externalFile.getPath());
            // The long getters exist from API 18. Older devices use the int getters, widened
            // before multiplying so the product cannot overflow int. For example, 4096 bytes ×
            // 1,000,000 blocks is 4,096,000,000, beyond the int range.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                ret = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            }else{
                ret = (long) stat.getBlockSize() * stat.getAvailableBlocks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("SDCardUtil", "getSDCardAvailableSpace: ret = " + ret);
        return ret;
    }
}
