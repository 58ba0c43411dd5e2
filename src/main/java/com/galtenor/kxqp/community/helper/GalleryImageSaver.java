/*
 * Saves images into the system photo gallery through MediaStore. For a URL, saveImage asks for
 * write-storage permission, and on grant a background IO task downloads the image to a local file
 * and builds a display name by hashing the URL. It then reuses any gallery entry with that name,
 * or inserts a new one. For a Bitmap, saveBitmapAndGetPath hashes the given name and looks it up
 * in the same way; if it is absent, the bitmap is written as a JPEG into the app's files directory
 * and then inserted. Insertion first creates a MediaStore row and then streams the file's bytes
 * into it. Because names are hash-derived, saving the same URL or name twice maps to one gallery
 * entry.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.mibelor.glide.ImageLoader;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.internal.utils.PathUtils;
import com.galtenor.kxqp.util.CryptoUtil;
import com.galtenor.kxqp.util.IoUtil;
import com.galtenor.kxqp.util.ToastUtil;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

/**
 * Description: 本地图片保存到系统相册
 */
public class GalleryImageSaver {

    /**
     * @description 保存相册图片
     */
    public static void saveImage(final Activity context, final String url) {
        // A null or empty URL shows an error toast and returns before any permission request is
        // made.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "图片地址错误~", Toast.LENGTH_SHORT).show();
            return;
        }
        PermissionHelper.requestWriteStorage(context, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Only onGranted is overridden, so this class shows nothing when the permission is
                // refused.
                downloadAndSaveImage(context, url);
            }
        });
    }

    private static void downloadAndSaveImage(Context context, String url) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    // submit().get() blocks this worker until the image is in a local file; load
                    // failures surface as ExecutionException, which is caught below.
                    File file = ImageLoader.with(ActivityUtils.getAppContext(context)).asFile().load(url).submit().get();
                    // The query and fragment are stripped before the extension is taken, e.g.
                    // "h/pic.png?x=1#y" gives "png". The hash covers the full URL, so URLs that
                    // differ only in their query get different names. A URL with no extension
                    // yields a name ending in a bare dot.
                    String fileName = encodeFileName(url) + "." + FilenameUtils.getExtension(url.replaceFirst("[?#].*$", ""));
                    Uri uri = findImageUri(context, fileName);
                    // Short-circuits: an existing entry with the same name counts as success and
                    // nothing is inserted again.
                    if (uri != null || insertImageToGallery(context, file, fileName) != null) {
                        ToastUtil.showToast(context, "成功保存到相册");
                        return;
                    }
                } catch (ExecutionException | InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Reached after an exception, or when the insert returned null.
                ToastUtil.showToast(context, "保存失败~");
            }
        });
    }

    /**
     * 根据图片名查找系统相册里的图片，如果存在则返回图片Uri
     */
    public static Uri findImageUri(Context context, String fileName) {
        // Stays null when no row matches, the cursor is null or the query throws.
        Uri result = null;
        String[] projections = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = null;
        try {
            Uri targetUri = getMediaStoreUri();
            // Matches DISPLAY_NAME exactly, against the same collection that inserts use, so names
            // from encodeFileName find earlier saves.
            cursor = context.getContentResolver().query(targetUri, projections, MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{fileName}, null);
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                // Only the first match is used; the content URI is the collection URI with the row
                // id appended.
                result = ContentUris.withAppendedId(targetUri, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on every path, including after an exception.
            IoUtil.close(cursor);
        }
        return result;
    }

    /**
     * 保存图片到本地图片目录，并将图片信息插入系统相册
     */
    public static Uri insertImageFromPath(Context context, String imagePath, String fileName) {
        // imagePath must name a readable file; otherwise the copy fails and null is returned after
        // the new row is deleted.
        return insertImageToGallery(context, new File(imagePath), fileName);
    }

    /**
     * 插入图片到系统相册，主要用作下载后保存到系统相册
     */
    public static Uri insertImageToGallery(Context context, File imageFile, String fileName) {
        // Set only after a complete copy; it is the sole success signal returned to callers.
        Uri uri = null;

        // 1.先将图片插入到MediaStore
        ContentValues newFileValues = new ContentValues();
        // An empty name falls back to the source file's own name.
        if (TextUtils.isEmpty(fileName)) {
            fileName = imageFile.getName();
        }
        newFileValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        // If you are storing files in sub-directories in the primary storage, not only the Environment.DIRECTORY_PICTURES directory, you need the RELATIVE_PATH column
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later, RELATIVE_PATH takes a directory and the name comes from
            // DISPLAY_NAME. Before Q, DATA takes a full absolute path, which is why getGalleryPath
            // returns different shapes for the two cases.
            newFileValues.put(MediaStore.Images.Media.RELATIVE_PATH, getGalleryPath(fileName));
        } else {
            newFileValues.put(MediaStore.Images.Media.DATA, getGalleryPath(fileName));
        }
        ContentResolver contentResolver = context.getContentResolver();
        // Creates the row before any bytes exist; a null result skips the copy, and null is
        // returned.
        Uri newFileUri = contentResolver.insert(getMediaStoreUri(), newFileValues);

        // 2.将原图片文件inputStream写入到刚刚生成的新文件Uri的outputStream中即可
        if (newFileUri != null) {
            FileInputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(imageFile);
                // A null stream leaves uri null, so the row is removed below.
                outputStream = contentResolver.openOutputStream(newFileUri);
                if (outputStream != null) {
                    byte[] buffer = new byte[1024];
                    int length = inputStream.read(buffer);
                    // Copies in 1 KB chunks until read returns -1.
                    while (length != -1) {
                        outputStream.write(buffer, 0, length);
                        length = inputStream.read(buffer);
                    }
                    outputStream.flush();
                    // Assigned only after the last write and flush, so a partial copy never
                    // reports success.
                    uri = newFileUri;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtil.close(outputStream);
                IoUtil.close(inputStream);
            }
            if (uri == null) {
                // Deletes the empty or partial row so that later name lookups do not find it.
                contentResolver.delete(newFileUri, null, null);
            }
        }
        return uri;
    }

    /**
     * @description 保存图片到系统相册
     */
    public static String saveBitmapAndGetPath(Context context, Bitmap bitmap, String fileName) {
        // The name is hashed and ".jpg" appended, e.g. "share_1" becomes digest(encoded "share_1")
        // + ".jpg".
        fileName = encodeFileName(fileName) + ".jpg";
        // An existing entry with this name is returned as-is, even if a different bitmap was
        // passed.
        Uri uri = findImageUri(context, fileName);
        if (uri == null) {
            uri = insertBitmapToGallery(context, bitmap, fileName);
        }

        if (uri == null) {
            return null;
        }

        // Converts the content URI to a file path; a null path is reported as failure by
        // saveBitmapWithToast.
        return PathUtils.getPath(context, uri);
    }

    /**
     * @description 保存图片到系统相册
     */
    public static void saveBitmapWithToast(Context context, Bitmap bitmap, String fileName) {
        String imagePath = saveBitmapAndGetPath(context, bitmap, fileName);
        // Both null and empty paths count as failure.
        String msg = TextUtils.isEmpty(imagePath) ? "保存失败~" : "成功保存到相册";
        ToastUtil.showToast(context, msg);
    }

    /**
     * @description 保存图片到系统相册
     */
    public static Uri insertBitmapToGallery(Context context, Bitmap bitmap, String fileName) {
        // Null when the bitmap is null, the name is empty or the JPEG write fails.
        String imagePath = compressBitmapToFile(context, bitmap, fileName);
        if (imagePath == null) {
            return null;
        }
        // The intermediate JPEG stays in the app's Images directory after the copy.
        return insertImageFromPath(context, imagePath, fileName);
    }

    /**
     * 获取系统相册保存的路径
     */
    public static String getGalleryPath(String fileName) {
        String path;
        // On Q and later, the result is a relative directory and fileName is ignored; before Q, it
        // is an absolute file path ending in fileName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = Environment.DIRECTORY_PICTURES + File.separator + "OurPlay";
        } else {
            path = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + Environment.DIRECTORY_PICTURES
                    + File.separator + "OurPlay"
                    + File.separator + fileName;
        }
        return path;
    }

    /**
     * 外部存储可用时返回外部图片Uri，否则返回内部图片Uri
     */
    private static Uri getMediaStoreUri() {
        // Both lookup and insert call this, so they always use the same collection; without
        // mounted external storage, both use the internal one.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI :
                MediaStore.Images.Media.INTERNAL_CONTENT_URI;
    }

    /**
     * 对文件名编码，避免长度超限或包含特殊符号导致保存失败
     */
    public static String encodeFileName(String fileName) {
        // A null or empty name is returned unchanged.
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        String result = fileName;
        try {
            // Encodes to URL form first, then digests that text; a non-empty digest replaces it,
            // giving a name whose length does not depend on the input.
            result = URLEncoder.encode(fileName, "UTF-8");
            String digest = CryptoUtil.digest(result, "SHA-256", "UTF-8");
            if (!TextUtils.isEmpty(digest)) {
                result = digest;
            }
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw name if UTF-8 encoding is reported unsupported.
            result = fileName;
        }
        return result;
    }

    /**
     * 压缩图片到指定路径
     */
    public static String compressBitmapToFile(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        String result = null;
        File dir = new File(getImagesDir(context));
        // ".jpg" is appended here as well, so a name already ending in ".jpg" produces "x.jpg.jpg"
        // on disk.
        File file = new File(dir, fileName + ".jpg");
        // mkdir creates only the final "Images" level, not any missing parents.
        if (dir.exists() || dir.mkdir()) {
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                // Quality 100 is the maximum JPEG quality; the path is returned once the flush
                // finishes without an exception.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                result = file.getAbsolutePath();
            } catch (Exception e) {
                // 写入失败时返回 null
            } finally {
                IoUtil.close(stream);
            }
        }
        return result;
    }

    public static String getImagesDir(Context context) {
        return context.getFilesDir() + File.separator + "Images" + File.separator;
    }

    public static String getVideosDir(Context context) {
        // Lives under the cache directory, which the system may clear, unlike images under the
        // files directory.
        return context.getCacheDir() + File.separator + "Videos" + File.separator;
    }
}
