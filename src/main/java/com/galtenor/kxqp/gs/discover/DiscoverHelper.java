package com.galtenor.kxqp.gs.discover;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.gs.discover.circle.util.TimeFormatter;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.DeviceUtil;

import java.net.URLConnection;

/**
 * 发现(圈子、论坛)页面共用的小工具
 */
public final class DiscoverHelper {
    private static final int IMAGE_MARGIN_DP = 16;

    private DiscoverHelper() {
    }

    /**
     * The discover pages follow the community switch.
     */
    public static boolean isDiscoverEnabled(Context context) {
        return CommunityHelper2.isCommunityEnabled();
    }

    public static Activity getActivity(Context context) {
        return ActivityUtils.toActivity(context);
    }

    public static int getScreenWidth(Context context) {
        return DeviceUtil.getScreenWidth(context);
    }

    /**
     * The signed-in user's id, or "" when signed out.
     */
    public static String getCurrentUserId(Context context) {
        return CommunityWebHelper.getUserId(context);
    }

    /**
     * A share tag of 1 marks content that may be shared.
     */
    public static boolean isShareEnabled(int shareTag) {
        return shareTag == 1;
    }

    /**
     * Images take the screen width less a margin on each side.
     */
    public static int getMaxImageWidth(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return getScreenWidth(context) - (int) (2 * IMAGE_MARGIN_DP * density);
    }

    /**
     * The file path of a picked file: a file uri gives its path, a content uri the path the media
     * store records; null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null && type.startsWith("video/");
    }

    public static String formatTime(long time, Context context) {
        return TimeFormatter.format(context, time);
    }
}
