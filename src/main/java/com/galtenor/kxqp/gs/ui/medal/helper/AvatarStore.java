/*
 * Process-wide singleton that holds the user's avatar frame URL in a LiveData and loads frame
 * images into a view, with a border as fallback. It mirrors the avatar singleton but reads and
 * writes the frame preference key. setAvatar both posts the new URL and saves it, encrypted, in
 * the user preferences. refresh reads the stored value again, and clear empties only the in-memory
 * value, leaving the stored one in place.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mibelor.glide.ImageCallback;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.google.android.material.imageview.ShapeableImageView;

public class AvatarStore {
    private static volatile AvatarStore instance;
    private final MutableLiveData<String> avatar = new MutableLiveData<>();
    private static Application application;

    private AvatarStore(Context context) {
        application = (Application) context;
        init();
    }

    public static AvatarStore getInstance(Context context) {
        if (instance == null) {
            synchronized (AvatarStore.class) {
                if (instance == null) {
                    instance = new AvatarStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public LiveData<String> getAvatar() {
        return avatar;
    }

    public void refresh() {
        avatar.postValue(readAvatarPref(application));
    }

    public void clear() {
        if (TextUtils.isEmpty(avatar.getValue())) {
            return;
        }
        avatar.postValue(null);
    }

    /**
     * A URL equal to the last delivered value returns early, so a repeated set neither posts nor
     * rewrites storage.
     */
    public void setAvatar(String avatarUrl) {
        if (TextUtils.equals(avatar.getValue(), avatarUrl)) return;
        avatar.postValue(avatarUrl);
        saveAvatarPref(application, avatarUrl);
    }

    private void init() {
        String galleryUrl = readAvatarPref(application);
        this.avatar.postValue(galleryUrl);
    }

    /**
     * The stroke on shapeableImageView stands in for the frame. It is shown, with matching
     * padding, when the URL is empty or the load fails, and it is removed when the image arrives.
     * A strokeWidth of zero or less leaves the stroke untouched in every case; with 4, the view
     * gets a 4-pixel stroke and 4-pixel padding on each side until an image loads.
     */
    public static void loadAvatar(ImageView target, String url, final ShapeableImageView shapeableImageView, final int strokeWidth) {
        Context context = target.getContext();
        // Application contexts pass. A destroyed or finishing Activity, or a non-Activity context
        // with no Activity behind it, ends the call.
        if (ActivityUtils.isContextUnusable(context)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            if (strokeWidth > 0) {
                shapeableImageView.setStrokeWidth(strokeWidth);
                shapeableImageView.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
            }
            // Clearing the drawable stops a previous frame from staying visible.
            target.setImageDrawable(null);
            return;
        }
        ImageLoader.with(context).load(url).listener(new ImageCallback() {
            @Override
            public boolean onResourceReady(Object comingDrawable) {
                Drawable drawable = (Drawable) comingDrawable;
                if (strokeWidth > 0) {
                    shapeableImageView.setStrokeWidth(0);
                    shapeableImageView.setPadding(0, 0, 0, 0);
                }

                // Returning false lets the loader go on to set the image into target itself.
                return false;
            }

            @Override
            public boolean onException(Exception e) {
                if (strokeWidth > 0) {
                    shapeableImageView.setStrokeWidth(strokeWidth);
                    shapeableImageView.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                }
                // Returning false, as above, leaves the outcome to the loader's own handling.
                return false;
            }
        }).into(target);
    }

    public static String readAvatarPref(Context context) {
        SharedPreferences userinfoPref = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return UserInfoHelper.getInstance().getDecryptedStringWithDefault(userinfoPref, SpKeys.KEY_AVATAR_FRAME, "");
    }

    /**
     * Writes through the encrypted-string helper, under the frame key, to the same preferences
     * file that readAvatarPref reads.
     */
    public static void saveAvatarPref(Context context, String avatarUrl) {
        SharedPreferences userinfoPref = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        UserInfoHelper.getInstance().putEncryptedString(userinfoPref, SpKeys.KEY_AVATAR_FRAME, avatarUrl);
    }
}
