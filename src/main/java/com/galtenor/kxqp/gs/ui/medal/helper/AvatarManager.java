/*
 * Process-wide singleton that keeps the user's avatar URL in a LiveData for observers and loads
 * avatar images into views. The constructor reads the stored URL from the encrypted user
 * preferences and posts it, and refresh reads it again. clear and setAvatar change only the
 * in-memory value. Every update goes through postValue, so observers see it later on the main
 * thread.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mibelor.glide.ImageLoader;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

public class AvatarManager {
    private static volatile AvatarManager instance;
    private final MutableLiveData<String> avatar = new MutableLiveData<>();
    /**
     * Set by the constructor; getInstance passes getApplicationContext, so the cast to Application
     * holds.
     */
    private static Application application;

    private AvatarManager(Context context) {
        application = (Application) context;
        init();
    }

    /**
     * Double-checked locking on a volatile field means only one instance is created; the context
     * passed on later calls is ignored.
     */
    public static AvatarManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AvatarManager.class) {
                if (instance == null) {
                    instance = new AvatarManager(context.getApplicationContext());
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

    /**
     * getValue returns only values already delivered, so a value still pending from postValue is
     * not seen by this check or by the one in setAvatar.
     */
    public void clear() {
        if (TextUtils.isEmpty(avatar.getValue())) {
            return;
        }
        avatar.postValue(null);
    }

    public void setAvatar(String avatarUrl) {
        if (TextUtils.equals(avatar.getValue(), avatarUrl)) return;
        avatar.postValue(avatarUrl);
    }

    private void init() {
        String galleryUrl = readAvatarPref(application);
        this.avatar.postValue(galleryUrl);
    }

    /**
     * Does nothing when the view has no usable context. An empty URL shows the default drawable
     * directly; otherwise the image is loaded as a bitmap, with the default drawable as
     * placeholder.
     */
    public static void loadAvatar(ImageView target, String url) {
        Context context = target.getContext();
        if (isContextGone(context)) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            target.setImageResource(getDefaultAvatarRes());
            return;
        }
        ImageLoader.with(context)
          .asBitmap()
          .load(url)
          .placeholder(getDefaultAvatarRes())
          .into(target);
    }

    /**
     * Returns an empty string when no avatar is stored.
     */
    public static String readAvatarPref(Context context) {
        SharedPreferences userinfoPref = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return UserInfoHelper.getInstance().getDecryptedStringWithDefault(userinfoPref, SpKeys.KEY_AVATAR, "");
    }

    private static boolean isContextGone(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                return activity.isDestroyed() || activity.isFinishing();
            }
            return false; // may be app context
        }
        return true;
    }

    public static int getDefaultAvatarRes() {
        return R.drawable.icon_head;
    }
}
