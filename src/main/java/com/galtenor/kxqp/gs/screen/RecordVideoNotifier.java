/*
 * Listens for the start and stop of a screen recording, keeps the latest video path in shared
 * preferences and broadcasts each change under an action prefixed with the app's package name. On
 * start the stored entry is blanked. On stop it is replaced by a small JSON object holding the
 * path from the recorder's current profile, and the broadcast carries the same path.
 */
package com.galtenor.kxqp.gs.screen;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>录屏的时候的通知器</p>
 * <p>1，发送广播通知最新录屏视频的开始和结束</p>
 * <p>2，持久化存储最新录屏视频相关信息</p>
 */
public class RecordVideoNotifier implements ScreenRecorder.RecordListener {
    private Context context;

    public RecordVideoNotifier(Context context) {
        this.context = context;
    }

    @Override
    public void onRecordStart() {
        // Blanks the stored entry first, so readers see no stale video while a new one is being
        // recorded.
        SharedPrefsHelper.open(context, ".sp_cap_record_info")
                .putString3("sp_cap_record_info_key_new_record_video", "");
        Intent intent = new Intent(context.getPackageName() + ".ACTION_ON_NEW_RECORD_VIDEO_CHANGED");
        intent.putExtra("operation", "start");
        context.sendBroadcast(intent);
    }

    @Override
    public void onRecordStop() {
        if (context == null) {
            return;
        }
        // The profile is read from the shared recorder when recording stops; it is not kept from
        // the start callback.
        MediaProfiles mediaProfiles = ScreenRecorder.getInstance(context).getMediaProfiles();
        if (mediaProfiles == null) {
            return;
        }
        // A null or empty video path skips both the stored update and the stop broadcast.
        if (!TextUtils.isEmpty(mediaProfiles.videoFilePath)) {
            JSONObject object = new JSONObject();
            try {
                object.put("videoFilePath", mediaProfiles.videoFilePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharedPrefsHelper.open(context, ".sp_cap_record_info")
                    .putString3("sp_cap_record_info_key_new_record_video", object.toString());
            Intent intent = new Intent(context.getPackageName() + ".ACTION_ON_NEW_RECORD_VIDEO_CHANGED");
            intent.putExtra("operation", "stop");
            intent.putExtra("videoPath", mediaProfiles.videoFilePath);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onRecordProgress(int progress) {

    }
}
