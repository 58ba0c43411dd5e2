package io.github.prototypez.service.main;

import android.graphics.Bitmap;

/**
 * Result of the main module's image picker: the picked bitmap, or a message when it failed.
 */
public interface IImagePickerCallback {
    void onPickResult(boolean isSuccess, String message, Bitmap result);
}
