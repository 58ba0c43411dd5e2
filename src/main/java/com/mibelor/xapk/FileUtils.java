/*
 * Extracts zip streams into a directory, resolves app-private paths for icons, writes drawables
 * out as PNG files and deletes files or whole directory trees. unzipStream relies on
 * isInsideDirectory to keep every entry under the target directory. saveDrawableAsPng falls back
 * to drawableToBitmap for drawables that are not already bitmaps. The methods are static and share
 * no state.
 */
package com.mibelor.xapk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

public class FileUtils {

    /**
     * 解压数据流
     *
     * @param inputStream     : 数据流
     * @param outputDirectory : 解压文件输出的路径<br>
     */
    public static void unzipStream(InputStream inputStream, String outputDirectory) throws IOException {
        // The stream is read as a zip archive; entries are written in archive order, and the input
        // stream is closed on every exit path.
        Log.d("Utils", String.format("Utils/unzipStream:thread(%s) outputDirectory(%s)",
                Thread.currentThread().getName(), outputDirectory));
        BufferedOutputStream bufferedOutputStream;
        FileOutputStream fileOutputStream;
        int readSize;
        ZipArchiveInputStream tarArchiveInputStream = new ZipArchiveInputStream(inputStream);
        ArchiveEntry tarArchiveEntry;
        // Canonicalised once, so isInsideDirectory compares resolved paths on both sides.
        File baseDirectory = new File(outputDirectory + File.separator).getCanonicalFile();

        //将归档流中的条目逐个解压到outputDirectory
        try {
            while ((tarArchiveEntry = tarArchiveInputStream.getNextEntry()) != null) {
                File file = new File(outputDirectory + File.separator + tarArchiveEntry.getName());
                // An entry such as ../x resolves outside the base and aborts the whole extraction;
                // entries written before it stay on disk.
                if (!isInsideDirectory(baseDirectory, file)) {
                    tarArchiveInputStream.close();
                    throw new IOException("Entry is outside of the target directory: " + tarArchiveEntry.getName());
                }
                if (tarArchiveEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // touch makes sure the file exists before the output stream opens it.
                    if (!file.exists()) {
                        org.apache.commons.io.FileUtils.touch(file);
                    }

                    fileOutputStream = new FileOutputStream(file);
                    try {
                        bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                        byte[] bytes = new byte[4096];
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so each file gets only its own bytes.
                        while ((readSize = tarArchiveInputStream.read(bytes)) != -1) {
                            bufferedOutputStream.write(bytes, 0, readSize);
                        }
                        bufferedOutputStream.close();
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }
        } finally {
            tarArchiveInputStream.close();
        }
    }

    /**
     * baseDirectory must already be canonical; only file is resolved here. The separator is
     * appended so that, with base /data/out, /data/outside/a fails the prefix /data/out/ while
     * /data/out/a passes; equals accepts the base itself.
     */
    private static boolean isInsideDirectory(File baseDirectory, File file) throws IOException {
        String basePath = baseDirectory.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }


    public static String getAppRootPath(Context appContext) {
        StringBuilder sb = new StringBuilder(appContext.getFilesDir().toString());
        // Drops the last path segment, so /data/user/0/pkg/files becomes /data/user/0/pkg/.
        sb = new StringBuilder(sb.substring(0, sb.lastIndexOf("/")) + "/");
        return sb.toString();
    }

    public static String getIconPath(Context appContext, String pkgName) {
        // With that root and pkgName a.b this yields /data/user/0/pkg/game_res/3rd/icon/a.b.png.
        return getAppRootPath(appContext) + "game_res/3rd/icon/" + pkgName + ".png";
    }

    /**
     * 图片保存为png
     *
     * @param drawable  : 图片
     * @param outputPng : 保存png路径<br>
     * @apiNote 格式是png
     */
    public static void saveDrawableAsPng(Drawable drawable, String outputPng) {
        Bitmap bitmap;
        // A BitmapDrawable's own bitmap is compressed as it is; other drawables are rendered
        // first, which yields null for a null drawable or one without an intrinsic size.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            bitmap = drawableToBitmap(drawable);
        }
        // Nothing is written for a null bitmap or a null or empty path.
        if (bitmap == null || outputPng == null || outputPng.length() == 0) {
            return;
        }
        File file = new File(outputPng);
        if (!file.exists() || !file.isDirectory()) {
            file.getParentFile().mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(outputPng);
            // Any exception from opening, compressing or closing is printed and swallowed, so
            // callers get no failure signal.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        // A drawable that reports no positive intrinsic size cannot size a bitmap, so null is
        // returned.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        } else {
            // ARGB_8888 takes four bytes per pixel, so a 48×48 drawable needs 9216 bytes.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds are set on the passed drawable itself and stay changed after return.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        // Directories are emptied depth-first before their own delete, since File.delete fails on
        // a non-empty directory; delete results are ignored.
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            // listFiles gives null on an I/O error, in which case only the directory's own delete
            // is tried.
            if (files != null) {
                for (File f : files) {
                    deleteFile(f.getAbsolutePath());
                }
            }
            file.delete();
        }
    }
}
