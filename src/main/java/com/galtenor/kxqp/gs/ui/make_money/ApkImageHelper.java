/*
 * Static helpers for the make-money screens. They crop a bitmap to a square and encode it as JPEG,
 * return the package code path, write a payload with a trailing two-byte length at the end of a
 * ZIP file, and save a bitmap through GalleryImageSaver. The methods share no state.
 * writeZipComment relies on shortToBytes for its little-endian length.
 */
package com.galtenor.kxqp.gs.ui.make_money;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.galtenor.kxqp.community.helper.GalleryImageSaver;
import com.zero.support.core.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipFile;

public class ApkImageHelper {
    /**
     * 把截图变成正方形并转成byte数组
     *
     * @param bmp     原图
     * @param recycle 是否回收原图
     * @return JPEG数据
     */
    public static byte[] bitmapToSquareJpeg(Bitmap bmp, boolean recycle) {
        //防止挤压，截图剪切在方形
        int width, height;
        // The square side is the shorter edge. When both sides are equal the else branch uses the
        // height, which is the same value. Example: a 1080x1920 bitmap gives a 1080x1080 square.
        if (bmp.getHeight() > bmp.getWidth()) {
            width = bmp.getWidth();
            height = bmp.getWidth();
        } else {
            width = bmp.getHeight();
            height = bmp.getHeight();
        }
        Bitmap returnBm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(returnBm);
        // Source and destination are the same top-left rectangle, so the crop keeps the top (or
        // left) part unscaled and does not centre it. For 1080x1920 the bottom 840 rows are
        // dropped. RGB_565 drops any alpha.
        Rect src = new Rect(0, 0, width, height);
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(bmp, src, dst, null);
        // With recycle true the caller must not use the passed bitmap afterwards. The square copy
        // is always recycled after compression, so only the byte array survives.
        if (recycle)
            bmp.recycle();
        bmp = returnBm;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        bmp.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("SDK_Sample.Util", "Util/bmpToByteArray:" + e.toString());
        }
        return result;
    }

    /**
     * 获取当前Apk路径
     *
     * @return Apk路径
     */
    public static String getApkPath(Context context) {
        // Returns null for a null context; otherwise the path of the installed package file.
        if (context != null) {
            return context.getPackageCodePath();
        }
        return null;
    }

    /**
     * 插入ZIP注释到尾部
     *
     * @param zip     zip文件
     * @param comment 注释内容
     */
    public static void writeZipComment(File zip, String comment) {
        ZipFile f = null;
        RandomAccessFile raf = null;
        ByteArrayOutputStream out = null;

        try {
            // Opening the file as a ZipFile first makes a non-ZIP file throw before anything is
            // written; the exception is only logged and the file is not opened for writing.
            f = new ZipFile(zip);
            byte[] b2 = comment.getBytes();
            out = new ByteArrayOutputStream();
            out.write(b2);
            // The payload is the comment bytes in the platform default charset, followed by their
            // length as two little-endian bytes. The short cast keeps only the low 16 bits of the
            // length.
            out.write(shortToBytes((short) b2.length));

            byte[] commentData = out.toByteArray();
            raf = new RandomAccessFile(zip, "rw");//rw打开
            // Writing starts two bytes before the end, so the last two existing bytes are
            // overwritten, and the file grows by the comment's byte length.
            raf.seek(zip.length() - 2);
            raf.write(commentData);
            raf.close();
            Log.d("apk", "插入完成！");
        } catch (Exception ex) {
            Log.d("apk", "ex:" + ex.getMessage());
        } finally {
            try {
                if (f != null) {
                    f.close();
                }

                if (out != null) {
                    out.close();
                }

                if (raf != null) {
                    raf.close();
                }
            } catch (Exception ex) {
                // 关闭失败时忽略
            }
        }
    }

    /**
     * Low byte first: n = 300 (0x012C) gives {0x2C, 0x01}. Only two bytes are taken, so a negative
     * value yields its two's-complement low bytes.
     */
    public static byte[] shortToBytes(short n) {
        byte[] b = new byte[2];

        for (int i = 0; i < 2; i++) {
            b[i] = (Integer.valueOf(n & 0xFF)).byteValue();
            n = (short) (n >> 8);
        }

        return b;
    }

    /**
     * Returns null for a null bitmap; otherwise the saver's result. The name is the bitmap's
     * toString plus the current time in milliseconds, so it changes between calls made in
     * different milliseconds.
     */
    public static String saveBitmapToCache(Bitmap bitmap){
        if (bitmap == null) {
            return null;
        }
        return GalleryImageSaver.saveBitmapAndGetPath(
                AppContext.getApplication(),
                bitmap,
                bitmap.toString() + System.currentTimeMillis());
    }
}
