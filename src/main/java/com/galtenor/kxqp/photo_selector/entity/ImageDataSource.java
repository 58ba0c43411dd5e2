package com.galtenor.kxqp.photo_selector.entity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galtenor.kxqp.photo_selector.bean.PhotoFolder;
import com.galtenor.kxqp.photo_selector.bean.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the device's images from the media store on a background thread, grouped by folder, and
 * hands them to the callback on the main thread. The first folder holds all images.
 */
public class ImageDataSource {

    public interface LoadCallback {
        void onImagesLoaded(List<PhotoFolder> folders);
    }

    /**
     * @param path only images under this folder, or null for all
     */
    public ImageDataSource(final Activity activity, final String path, final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoFolder> folders = load(activity, path);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            callback.onImagesLoaded(folders);
                        }
                    }
                });
            }
        }, "ImageDataSource").start();
    }

    private static List<PhotoFolder> load(Activity activity, String path) {
        List<PhotoFolder> result = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        String selection = path == null ? null : MediaStore.Images.Media.DATA + " like ?";
        String[] args = path == null ? null : new String[]{path + "%"};
        PhotoFolder all = new PhotoFolder();
        all.name = "All";
        Map<String, PhotoFolder> byDir = new LinkedHashMap<>();
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String file = cursor.getString(0);
                if (TextUtils.isEmpty(file) || !new File(file).exists()) {
                    continue;
                }
                PhotoItem item = new PhotoItem();
                item.path = file;
                item.width = cursor.getInt(1);
                item.height = cursor.getInt(2);
                all.photos.add(item);
                File dir = new File(file).getParentFile();
                String dirPath = dir == null ? "" : dir.getPath();
                PhotoFolder folder = byDir.get(dirPath);
                if (folder == null) {
                    folder = new PhotoFolder();
                    folder.name = dir == null ? "" : dir.getName();
                    folder.path = dirPath;
                    folder.cover = item;
                    byDir.put(dirPath, folder);
                }
                folder.photos.add(item);
            }
        } catch (Exception e) {
            android.util.Log.e("ImageDataSource", "load: " + e);
        }
        if (!all.photos.isEmpty()) {
            all.cover = all.photos.get(0);
            result.add(all);
            result.addAll(byDir.values());
        }
        return result;
    }
}
