package com.galtenor.kxqp.photo_selector.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.galtenor.kxqp.photo_selector.bean.PhotoFolder;
import com.galtenor.kxqp.photo_selector.bean.PhotoItem;
import com.galtenor.kxqp.photo_selector.util.PhotoFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The selector's state: the loaded folders, the photos picked (cropped) in this session and the
 * file the camera writes to.
 */
public class PhotoManager {
    private static final PhotoManager INSTANCE = new PhotoManager();

    private List<PhotoFolder> folders = new ArrayList<>();
    private final List<PhotoItem> selected = new ArrayList<>();
    private File cameraFile;

    public static PhotoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        folders = new ArrayList<>();
        selected.clear();
    }

    public synchronized void setFolders(List<PhotoFolder> folders) {
        this.folders = folders == null ? new ArrayList<PhotoFolder>() : folders;
    }

    public synchronized List<PhotoFolder> getFolders() {
        return folders;
    }

    /**
     * Adds a photo at the index of the first folder; a selected photo also becomes the result.
     */
    public synchronized void addPhoto(int index, PhotoItem item, boolean select) {
        if (!folders.isEmpty()) {
            folders.get(0).photos.add(Math.min(index, folders.get(0).photos.size()), item);
        }
        if (select) {
            selected.add(0, item);
        }
    }

    public synchronized List<PhotoItem> getSelected() {
        return new ArrayList<>(selected);
    }

    public File getCameraFile() {
        return cameraFile;
    }

    /** Opens the camera writing to a new file in the crop folder. */
    public void openCamera(Activity activity, int requestCode) {
        cameraFile = new File(PhotoFileHelper.getCropDir(activity), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = PhotoFileHelper.getUri(cameraFile, activity);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Tells the media store about a new image file. */
    public static void scanFile(Context context, File file) {
        if (file != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }
}
