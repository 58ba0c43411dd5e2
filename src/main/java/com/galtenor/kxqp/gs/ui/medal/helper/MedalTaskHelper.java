/*
 * Uploads a login event for medal tasks at most once per server day per user, tracked in a
 * per-user preferences file. checkLoginTask compares today's server date with the last stored
 * upload date, and stores today only when the upload succeeds. initLoginSp caches that file and
 * its editor, replacing them when the user id, and so the file, changes.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.zero.support.core.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MedalTaskHelper {

    private static volatile SharedPreferences loginSp;
    private static volatile SharedPreferences.Editor loginEditor;

    /**
     * Only obtains the play-game helper instance, on the main thread.
     */
    public static void uploadLogin(Context context) {
        ThreadUtils.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                PlayGameTaskHelper.getInstance(context);
            }
        });
    }

    public static void checkLoginTask(Context context) {
        initLoginSp(context);
        // Dates use the yyyyMMdd form, so plain string equality decides whether today was already
        // uploaded; an empty stored date always triggers an upload.
        final String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtil.getServerTime(context));
        String lastUploadDate = loginSp.getString("key_medal_task_login_upload_date", "");
        Log.e("MedalTaskHelper", "checkTask: today = " + today + " lastUploadDate = " + lastUploadDate);
        if (!TextUtils.equals(today, lastUploadDate)) {
            MedalSource.uploadLoginForMedal(context, new UploadCallback() {
                @Override
                public void onSuccess() {
                    // The date is stored only after a successful upload, so a failed upload is
                    // retried on the next check.
                    loginEditor.putString("key_medal_task_login_upload_date", today);
                    loginEditor.apply();
                }
            });
        }
    }

    private static void initLoginSp(Context context) {
        SharedPreferences sp = getLoginTaskSp(context);
        // getSharedPreferences returns the same instance for the same name, so a different
        // instance means a different user file and needs a new editor.
        if (loginSp != sp) {
            synchronized (MedalTaskHelper.class) {
                if (loginSp != sp) {
                    loginEditor = sp.edit();
                    loginSp = sp;
                }
            }
        }
    }

    /**
     * An empty user id falls back to one shared file without a suffix.
     */
    public static SharedPreferences getLoginTaskSp(Context context) {
        String rid = UserInfoHelper.getInstance().getUserId(context);
        LogUtil2.d("MedalTaskHelper", "getLoginTaskSp: operate rid = " + rid);
        if (TextUtils.isEmpty(rid)) {
            return context.getSharedPreferences("sp_medal_task_login", Context.MODE_PRIVATE);
        } else {
            return context.getSharedPreferences("sp_medal_task_login_" + rid, Context.MODE_PRIVATE);
        }
    }

    public interface UploadCallback {
        void onSuccess();
    }
}
