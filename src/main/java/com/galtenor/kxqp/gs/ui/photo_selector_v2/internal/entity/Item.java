package com.galtenor.kxqp.gs.ui.photo_selector_v2.internal.entity;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * One picked file: its uri, mime type, size in bytes and, for a video, duration in milliseconds.
 */
public class Item {

    public final Uri uri;
    public final String mimeType;
    public final long size;
    public final long duration;

    private Item(Uri uri, String mimeType, long size, long duration) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
    }

    /**
     * Reads the size and duration of the file behind uri; what can't be read is 0.
     */
    public static Item valueOf(Context context, Uri uri) {
        String mimeType = context.getContentResolver().getType(uri);
        long size = 0;
        long duration = 0;
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            size = new File(uri.getPath()).length();
        } else {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (sizeIndex >= 0) size = cursor.getLong(sizeIndex);
                    int durationIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                    if (durationIndex >= 0) duration = cursor.getLong(durationIndex);
                }
            } catch (RuntimeException ignored) {
                // the provider refuses the query: size and duration stay unknown
            }
        }
        if (duration == 0 && mimeType != null && mimeType.startsWith("video/")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (value != null) duration = Long.parseLong(value);
            } catch (RuntimeException ignored) {
                // not a readable video: the duration stays 0
            } finally {
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        return new Item(uri, mimeType, size, duration);
    }
}
