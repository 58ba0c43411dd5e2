/*
 * Picks and decodes images. openImageShow stores a callback in the singleton and opens
 * ImageShowActivity with cropping on. decodeFirstSelected later takes the first PhotoManager
 * selection, decodes it scaled toward 400 by 400, and reports the bitmap or an error reason
 * through that stored callback. Static helpers find a cache folder, map a file to a MediaStore
 * content URI, and decode files or base64 text with a power-of-two sample size from
 * calculateInSampleSize, so large images are not loaded at full size.
 */
package com.galtenor.kxqp.gs.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.bean.ImageInformation;
import com.galtenor.kxqp.photo_selector.activity.ImageShowActivity;
import com.galtenor.kxqp.photo_selector.bean.PhotoItem;
import com.galtenor.kxqp.photo_selector.entity.PhotoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 用于图片选择裁剪、图片解码等
 */
public class CustomImageUtil {

    private static final java.lang.String TAG = "CustomImageUtil";

    /**
     * Created lazily by getInstance; the lock and second null check keep concurrent first calls
     * from building two objects.
     */
    private static CustomImageUtil instance;

    /**
     * Set by the latest openImageShow and read by decodeFirstSelected, so a later call replaces an
     * earlier listener; it is never cleared.
     */
    private ImageCallback callback;

    private CustomImageUtil() {
    }

    public static CustomImageUtil getInstance() {
        if (instance == null) {
            synchronized (CustomImageUtil.class) {
                if (instance == null) {
                    instance = new CustomImageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 在此方法中，我们优先将存储卡的内置缓存地址作为缓存的首选地址，只有存储卡不存在，再去获取内部缓存地址作为备选地址。
     */
    public static String getRootPath(Context context) {
        // Returns an empty string when neither cache folder is available.
        String rootPath = "";

        // 如果存储卡存在，先用存储卡缓存地址
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                rootPath = cacheDir.getPath();
            } else {
                // 如果存储卡缓存地址获取不到，则用app的内存缓存地址
                cacheDir = context.getCacheDir();
                if (cacheDir != null) {
                    rootPath = cacheDir.getPath();
                }
            }
        } else {
            // 如果存储卡不存在，则用app的内存缓存地址
            File cacheDir = context.getCacheDir();
            if (cacheDir != null) {
                rootPath = cacheDir.getPath();
            }
        }
        Log.d(TAG, "rootPath = " + rootPath);
        return rootPath;
    }

    /**
     * 将File类型图片转换为Uri地址
     */
    public static Uri getImageUri(File imageFile, Context context) {
        String imagePath = imageFile.getAbsolutePath();
        String[] projections = {MediaStore.Images.Media._ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projections, MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);
        Uri imageUri = null;
        // A file MediaStore already indexes gets its _ID-based content URI. An unindexed existing
        // file is inserted with its path as DATA. A missing, unindexed file yields null.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            imageUri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), id + "");
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return imageUri;
    }

    /**
     * 将图片文件自动压缩成指定大小的bitmap
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int width, int height) {
        if (!TextUtils.isEmpty(imagePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills in only the width and height and allocates no pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inSampleSize = calculateInSampleSize(options, width, height);
            Log.d(TAG, "inSampleSize = " + options.inSampleSize);
            // The second pass decodes at 1/inSampleSize per side, and returns null for a missing
            // file or non-image.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imagePath, options);
        }
        return null;
    }


    /**
     * An image given as base64 text, decoded close to the given size as decodeSampledBitmap does
     * for files. Null when the text is empty or no image.
     */
    public static Bitmap decodeBitmap(String base64, int width, int height) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        byte[] data;
        try {
            // Malformed base64 throws IllegalArgumentException, which becomes null here.
            data = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * 计算原始bitmap压缩时的倍数
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int inSampleSize = 1;
        // The factor doubles while both halved sides divided by it still reach the target, so
        // neither decoded side falls below the request. For 4000x3000 to 400x400, the halves are
        // 2000 and 1500, and the factor grows 1, 2, 4, stopping because 1500/4 = 375 < 400. That
        // yields inSampleSize 4 and a 1000x750 bitmap. An image already within bounds keeps 1.
        if (outHeight > height || outWidth > width) {
            int halfHeight = outHeight / 2;
            int halfWidth = outWidth / 2;
            while ((halfHeight / inSampleSize) >= height && (halfWidth / inSampleSize) >= width) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public void openImageShow(Context context, ImageCallback callback) {
        // The callback is stored before the context check, so it is kept even when no activity
        // opens.
        this.callback = callback;
        if (context == null || !(context instanceof Activity)) {
            Log.d(TAG, "context is null or context is not a activity");
            return;
        }
        Intent intent = new Intent(context, ImageShowActivity.class);
        intent.putExtra("needCrop", true);
        context.startActivity(intent);
        // getAnimId gives -1 for a missing animation, and that value goes straight to
        // overridePendingTransition.
        int slideLeftOut = ResourceUtil2.getAnimId(context, "slide_left_out");
        int slideRightIn = ResourceUtil2.getAnimId(context, "slide_right_in");
        ((Activity) context).overridePendingTransition(slideRightIn, slideLeftOut);
    }

    public void decodeFirstSelected() {
        List<PhotoItem> list = PhotoManager.getInstance().getSelected();
        // A null or empty selection returns without calling the callback; only the first item is
        // used.
        if (list != null && list.size() > 0) {
            Log.d(TAG, "image info :  path = " + list.get(0).path);
            String imagePath = list.get(0).path;
            if (imagePath != null) {
                try {
                    // A null bitmap and any thrown exception both reach onError, each with a fixed
                    // reason text.
                    Bitmap bitmap = decodeSampledBitmap(imagePath, 400, 400);
                    if (bitmap != null) {
                        if (callback != null) {
                            callback.onSuccess(bitmap);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("bitmap is null");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "exception = " + e.getMessage());
                    if(callback != null){
                        callback.onError("has exception");
                    }
                }
            } else {
                if(callback != null){
                    callback.onError("imagePath is null");
                }
            }
        }
    }


    /**
     * Receives the outcome of decodeFirstSelected; onError gets a short fixed reason.
     */
    public interface ImageCallback {
        void onSuccess(Bitmap bitmap);

        void onError(String reason);
    }
}
