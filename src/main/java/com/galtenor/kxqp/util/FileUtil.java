package com.galtenor.kxqp.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Copies the stream to dist, creating missing parent directories, and closes the stream once
     * copying finishes. A null stream or empty path returns false without touching the file
     * system.
     */
    public static boolean copyFile(InputStream in, String dist) {
        Log.d(TAG, "copyFile: " + in + ", " + dist);
        if (in == null || TextUtils.isEmpty(dist)) {
            return false;
        }

        try {
            File file = new File(dist);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(dist);
            byte[] bt = new byte[1024];
            int c;
            // Copies in 1024-byte chunks and stops at the first read that returns 0 or -1.
            while ((c = in.read(bt)) > 0) {
                fos.write(bt, 0, c); //将内容写到新文件当中
            }
            in.close();
            fos.close();

            return true;
        } catch (Exception e) {
            Log.d(TAG, "copyFile: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    /**
     * A file is copied directly. For a directory, each child is copied into dist/childName, but
     * the call still returns false because fis stays null.
     */
    public static boolean copyFile(String src, String dist) {
        Log.d(TAG, "copyFile: = " + src + ", " + dist);
        try {
            File fsrc = new File(src);
            File fdist = new File(dist);
            FileInputStream fis = null;
            if (fsrc.isFile()) { //只是文件，不是目录
                fis = new FileInputStream(new File(src));
            } else if (fsrc.isDirectory()) { //是目录
                // If listFiles returns null, the loop throws, the outer catch handles it, and the
                // result is false.
                File[] files = fsrc.listFiles();
                for (File file : files) {
                    copyFile(file.getAbsolutePath(), fdist.getAbsolutePath() + File.separator + file.getName());
                }
            }

            if (fis == null) {
                return false;
            }
            Log.d(TAG, "copyFile: inputStream = " + fis + ", " + dist);
            return copyFile(fis, dist);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "copyFile: exception = " + e.getMessage());
            return false;
        }
    }

    /**
     * 删除所有文件
     * */
    public static void deleteAll(File file) {
        Log.d(TAG, "deleteAll: " + file);
        if(file.isFile()) {
            file.delete();
            return;
        }

        File[] files = file.listFiles();

        if(files != null){
            for(File f : files){
                deleteAll(f);
            }
        }

        file.delete();
    }

    /**
     * 检测apk是否完整，无法打开则删除
     * */
    public static void checkApkFileStatus(File file) {
        if (file.isDirectory()) {//如果是目录，无需检测
            return;
        }

        ZipFile apkZip = null;
        try {
            apkZip = new ZipFile(file.getAbsolutePath());
            ZipEntry entry = apkZip.getEntry("classes.dex");

            if (entry != null) {//存在classes.dex文件
                return;
            }

            LogUtil.d(TAG, "no classes.dex continue apk = " + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "checkApkComplete: has exception = " + e.getMessage() + ", " + file.getAbsolutePath());
            //删除文件
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkApkComplete: has exception = " + e.getMessage() + ", " + file.getAbsolutePath());
            //删除文件
            file.delete();
        } finally {
            // Runs on every path, including the early return when classes.dex is found.
            if (apkZip != null) {
                try {
                    apkZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
