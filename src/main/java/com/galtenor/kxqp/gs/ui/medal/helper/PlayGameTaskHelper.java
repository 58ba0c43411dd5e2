/*
 * Keeps a per-day list of game packages the user has played, most recent first, stored as JSON in
 * per-user preferences and exposed again as a JSON string. recordGamePlay filters the package,
 * uploads play time for medals, then saves the package on the IO pool; getTodayGamesJson reads the
 * list back. Plays recorded with no user id land in an unsuffixed file. Each time the observed
 * login state becomes true, the singleton merges that file's list for today into the user's file
 * and clears it. A stored list counts only while its saved date equals today, so each new day
 * starts empty.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.android.spush.AppLifecycleOwner;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PlayGameTaskHelper {
    private static volatile PlayGameTaskHelper instance;
    private final Application application;
    /**
     * One Gson instance serves every static method. Lists are read back with the raw List type.
     */
    private static final Gson gson = new Gson();

    public static PlayGameTaskHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginStateManager.class) {
                if (instance == null) {
                    instance = new PlayGameTaskHelper((Application) context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private PlayGameTaskHelper(Application application) {
        this.application = application;
        // The observer stays registered on the app-wide lifecycle owner for the singleton's
        // lifetime. Delivered values must be non-null Booleans, because the check below unboxes
        // them.
        LoginStateManager.getInstance(application)
                .getLoginState()
                .observe(AppLifecycleOwner.get(), new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        handleForegroundChange((Boolean) o);
                    }

                    public void handleForegroundChange(Boolean isForeground) {
                        LogUtil2.d("PlayGameTaskHelper", "onChanged: " + isForeground);
                        // Only a true value triggers a merge; false is logged and ignored.
                        if (isForeground) {
                            mergeTodayGames();
                        }
                    }
                });
    }

    /**
     * Example: default file today ["a","b"] and user file today ["b","c"]. Removing the defaults
     * leaves ["c"], and prepending gives ["a","b","c"], so each package appears once. If the
     * default list is empty or there is no user id, it returns early and the default file is left
     * untouched.
     */
    private void mergeTodayGames() {
        SharedPreferences defaultSp = getDefaultPlayGameSp(application);
        if (defaultSp == null) return;
        String today = getTodayDate(application);
        List<String> defaultList = getTodayGames(defaultSp, today);
        if (defaultList == null || defaultList.isEmpty()) return;
        SharedPreferences sp = getRidPlayGameSp(application);
        if (sp == null) return;
        List<String> currentList = getTodayGames(sp, today);
        if (currentList == null) {
            currentList = new ArrayList<>();
        }
        // A user list that is empty or from another day has nothing to deduplicate, so the removal
        // loop is skipped.
        if (currentList.size() > 0) {
            for (String s : defaultList) {
                currentList.remove(s);
            }
        }
        currentList.addAll(0, defaultList);
        String json = gson.toJson(currentList);
        sp.edit()
                .putString("key_data", json)
                .putString("key_date", today)
                .apply();
        // 清空默认值
        defaultSp.edit().clear().apply();
    }

    public static void recordGamePlay(Context context, final String gamePackage,
                                      int channel) {
        // A null context, an excluded package or an old channel version is dropped before any
        // upload or write.
        if (context == null) return;
        if (PackageWhitelist.isExcluded(gamePackage)) return;
        if (PackageWhitelist.isOldVersion(channel)) return;
        MedalSource.uploadPlayTimeForMedal(context, gamePackage, channel);
        // The preference read-modify-write runs on the IO pool, not on the caller's thread.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                saveRecentGame(context, gamePackage);
            }
        });
    }

    /**
     * 获取最近玩的游戏
     * @return
     */
    public static String getTodayGamesJson(Context context) {
        if (context != null) {
            // Reads the current user's file, or the unsuffixed one when there is no user id. It
            // returns an empty JSON array when the context is null or nothing is stored for today.
            SharedPreferences sp = getPlayGameTaskSp(context);
            if (sp != null) {
                List<String> list = getTodayGames(sp, getTodayDate(context));
                if (list != null) {
                    return gson.toJson(list);
                }
            }
        }
        return gson.toJson(Collections.emptyList());
    }

    // 保存记录
    private static void saveRecentGame(Context context, String gamePackage) {
        SharedPreferences sp = getPlayGameTaskSp(context);
        if (sp == null) return;
        String today = getTodayDate(context);
        List<String> list = getTodayGames(sp, today);
        if (list == null) {
            list = new ArrayList<>();
        }
        // Removing before inserting at the front moves a repeated package to the top: ["x","y"]
        // plus "y" gives ["y","x"]. Stamping today replaces any list left from an earlier day.
        list.remove(gamePackage);
        list.add(0, gamePackage);
        String json = gson.toJson(list);
        sp.edit()
                .putString("key_data", json)
                .putString("key_date", today)
                .apply();
    }

    //获取今天的记录
    private static List<String> getTodayGames(SharedPreferences sp, String today) {
        String recordDate = sp.getString("key_date", "");
        LogUtil2.d("PlayGameTaskHelper", "getTodayRecodeGames: " +
                "today = " + today + " recodeDate = " + recordDate);
        // Returns null when the stored date is not today or the stored JSON is empty, and every
        // caller treats null as an empty list.
        if (TextUtils.equals(today, recordDate)) {
            String json = sp.getString("key_data", null);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return gson.fromJson(json, List.class);
        }
        return null;
    }

    // 当前日期
    private static String getTodayDate(Context context) {
        // Produces an eight-digit year-month-day string from TimeUtil's clock, compared as plain
        // text with the stored date.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return format.format(TimeUtil.getCurrentTimeMillis(context));
    }

    //只对当前用户
    private static SharedPreferences getPlayGameTaskSp(Context context) {
        String uid = UserInfoHelper.getInstance().getUserId(context);
        LogUtil2.d("PlayGameTaskHelper", "getPlayGameTaskSp: operate rid = " + uid);
        // With no user id this opens the same unsuffixed file as getDefaultPlayGameSp, so these
        // records are the ones mergeTodayGames later moves to the user.
        if (TextUtils.isEmpty(uid)) {
            return context.getSharedPreferences("sp_medal_task_play_game", Context.MODE_PRIVATE);
        }
        return context.getSharedPreferences("sp_medal_task_play_game_" + uid, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getDefaultPlayGameSp(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("sp_medal_task_play_game", Context.MODE_PRIVATE);
    }

    /**
     * Unlike getPlayGameTaskSp, this returns null when there is no user id, which stops a merge of
     * the unsuffixed file into itself.
     */
    private static SharedPreferences getRidPlayGameSp(Context context) {
        if (context == null) {
            return null;
        }
        String rid = UserInfoHelper.getInstance().getUserId(context);
        if (TextUtils.isEmpty(rid)) {
            return null;
        }
        return context.getSharedPreferences("sp_medal_task_play_game_" + rid, Context.MODE_PRIVATE);
    }
}
