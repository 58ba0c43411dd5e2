/*
 * Keeps a server-provided list of games to remind the user about and turns it into system calendar
 * reminders. updateGamePushContent fetches and decrypts the list and caches it in shared
 * preferences; setSpecifiedGames parses that cache into in-memory lists; notifyBySystemCalendar
 * reads the cached time and writes up to three events. The calendar-permission helpers and dialog
 * obtain the access those events need, and count each time the prompt is put off.
 */
package com.galtenor.kxqp.task.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.CalendarEvent;
import com.galtenor.kxqp.gs.dialog.CustomGameDialog;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏任务通知栏的工具类
 */
public class GameMissionsNotifyUtil {

    /**
     * Every package name in the cached server list, installed or not; replaced by
     * setSpecifiedGames, and left as an empty list if the cache has no readable content array.
     */
    private List<String> mGamesName;

    /**
     * Only the server entries whose package matches an installed app, in the order AppRepository
     * lists the apps; shuffled in place by notifyBySystemCalendar.
     */
    private List<SpecifiedGame> mGames;

    /**
     * The holder class is loaded on the first call, so the single instance, and the lists it
     * caches, are created then and shared by all callers.
     */
    public static GameMissionsNotifyUtil getInstance(){
        return GameMissionsNotifyUtilHolder.instance;
    }

    public static class GameMissionsNotifyUtilHolder{
        private static GameMissionsNotifyUtil instance = new GameMissionsNotifyUtil();
    }

    /**
     * 更新指定的游戏,数据来源于服务器
     */
    public void updateGamePushContent(Context context){
        // Posts the request parameters with 30-second timeouts and keeps the decrypted body under
        // a fixed preferences key; an empty response leaves the previously stored content
        // untouched.
        String params = RequestParams.build(context).toString();
        String responseBody = NetUtils.post("https://api.calendar-service.example/goneload/getcalendarremind", params, 30000, 30000);
        if (!TextUtils.isEmpty(responseBody)){
            String decrypt = VipUtil.decryptInfo(responseBody);
            Log.d("GameMissionsNotifyUtil", "updateGamePushContent: "+decrypt);
            SharedPrefsHelper.getInstance(context, "sp_key_game_missions_notify_relevant").putString("sp_key_game_push_from_server_content", decrypt);
        }
    }

    /**
     * 游戏通知栏推送的时间
     */
    public String getNotifyTime(Context context){
        // Stays empty when nothing is cached, the JSON does not parse, or there is no data object;
        // getHour and getMinute then fall back to 12:30.
        String time = "";
        String gamePushContent = SharedPrefsHelper.getInstance(context, "sp_key_game_missions_notify_relevant")
                .getString("sp_key_game_push_from_server_content", "");
        if (!TextUtils.isEmpty(gamePushContent)){
            try {
                JSONObject jsonObject = new JSONObject(gamePushContent);
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    time = data.optString("time");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    public boolean isTodayFirstStartApp(Context context) {
        return true;
    }

    /**
     * 获取游戏名称,先从内存中获取,然后内存中没有再从SP中获取
     */
    public List<String> getSpecifiedGamesName(Context context){
        // A null or empty list triggers a reparse of the cache, so an empty server list is
        // reparsed on every call.
        if (mGamesName == null || mGamesName.size() <= 0){
            setSpecifiedGames(context);
        }
        return mGamesName;
    }

    /**
     * 解析游戏名称和副标题内容,数据列表只包含已安装了的游戏
     */
    public void setSpecifiedGames(Context context){
        // Must run after updateGamePushContent has stored content; with nothing cached both lists
        // keep their previous values.
        String gamePushContent = SharedPrefsHelper.getInstance(context, "sp_key_game_missions_notify_relevant")
                .getString("sp_key_game_push_from_server_content", "");
        if (!TextUtils.isEmpty(gamePushContent)){
            try {
                // The lists are replaced before parsing, so a malformed or empty payload leaves
                // empty lists rather than stale ones.
                mGamesName = new ArrayList<>(11);
                mGames = new ArrayList<>(11);
                JSONObject jsonObject = new JSONObject(gamePushContent);
                JSONObject data = jsonObject.optJSONObject("data");
                Gson gson = new Gson();
                String content = "";
                try {
                    // A missing data object or content array throws here, leaving content empty;
                    // Gson returns null for an empty string, which the check below turns into an
                    // early return.
                    content = data.optJSONArray("content").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<SpecifiedGame> fromJson =
                        gson.fromJson(content, new TypeToken<List<SpecifiedGame>>() {
                        }.getType());
                if (fromJson == null) {
                    return;
                }
                Map<String, SpecifiedGame> map = new HashMap<>();
                for (SpecifiedGame g: fromJson) {
                    // Entries with the same package are all added to the names list, but the map
                    // keeps only the last one.
                    mGamesName.add(g.packageName);
                    map.put(g.packageName,g);
                }

                //只保留已安装了的游戏
                List<GaltenorAppInfo> apps = AppRepository.getInstance(context).getAllApps();
                // Each installed app whose package is in the map adds that server entry to mGames.
                for (int i = 0; i < apps.size();i++){
                    String appPackageName = apps.get(i).appPackageName;
                    if (map.keySet().contains(appPackageName)){
                        mGames.add(map.get(appPackageName));
                    }
                }
                fromJson.clear();
                map.clear();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查并授予日历权限
     */
    public void checkAndGrantCalendarPermission(MainFragment mainFragment){
        // Without an attached activity no permission check or request can be made.
        if (mainFragment.getActivity() == null){
            return;
        }
        if (ContextCompat.checkSelfPermission(mainFragment.getActivity(),
                Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mainFragment.getActivity(),
                Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            // Both permissions are requested together even when only one is missing; the result
            // comes back to the fragment's permission callback with request code 115.
            mainFragment.requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR},
                    115);
        }
    }

    /**
     * 日历权限已经被授予
     */
    public boolean isCalendarPermissionGrant(Context context){
        // True only when both read and write calendar access are held.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

    /**
     * 显示提示开启日历权限对话框
     */
    public void showGameMissionsNotifyDialog(MainFragment mainFragment) {
        CustomGameDialog dialog = new CustomGameDialog(mainFragment.getActivity(), R.style.theme_dialog_no_title2
                , "game_mission_notify_layout");
        dialog.setDpXValue(300);
        dialog.setDpValue(349);
        dialog.setCanceledOnTouchOutside(true);
        // Starts as false so that closing by a touch outside, or by the negative button, counts as
        // putting the prompt off.
        dialog.setPosDismiss(false);
        dialog.setClickTypeCallBack(new BaseDialog.ClickTypeCallBack() {
            @Override
            public void positiveClick(int which, Message msg, int id) {
                // Set before dismissing so the dismiss listener sees a positive close and does not
                // count it as postponed.
                dialog.setPosDismiss(true);
                dialog.dismiss();
                checkAndGrantCalendarPermission(mainFragment);
                StatisticsManager2.getInstance().reportUserAction(mainFragment.getActivity(), 142000, 2, "启动日历权限弹框--点击立即开启");
            }

            @Override
            public void negativeClick(int which, Message msg, int id) {
                dialog.setPosDismiss(false);
                dialog.dismiss();
            }
        });
        dialog.show();
        StatisticsManager2.getInstance().reportUserAction(mainFragment.getActivity(), 142000, 1, "启动日历权限弹框");
        // Runs for every way the dialog closes; only a close without the positive flag increments
        // the stored count and reports action 3.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!dialog.isPositiveDismiss()){
                    reduceTheNumberOfReminders(mainFragment.getActivity());
                    StatisticsManager2.getInstance().reportUserAction(mainFragment.getActivity(), 142000, 3, "启动日历权限弹框--点击以后再说");
                }
            }
        });
    }

    /**
     * Event writing is left to CalendarUtil; this method only picks the games and the time.
     * Nothing is written when no installed game matched.
     */
    public void notifyBySystemCalendar(Context context){
        //内存中没有时从SP中解析
        if (mGames == null){
            setSpecifiedGames(context);
        }
        if (mGames != null && mGames.size() > 0){
            //先将之前添加的删除
            CalendarUtil.deleteCalendarEvent(context);
            // For a cached time of "20:05", hour is 20 and minute 5; the events start at 20:05:00
            // today, or tomorrow if that moment has already passed.
            String notifyTime = getNotifyTime(context);
            int hour = getHour(notifyTime);
            int minute = getMinute(notifyTime);
            Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                //当给定的时间小于当前的时间,增加一天
                if (System.currentTimeMillis() > calendar.getTimeInMillis()){
                    calendar.add(Calendar.DAY_OF_MONTH,1);
                }
                // The same set is handed to every addCalendarEvent call, so it is shared by all
                // events added in one run.
                HashSet<String> remindName = new HashSet<>();
                if (mGames.size() <= 3){
                    for (SpecifiedGame g :
                            mGames) {
                        // The end is 15 × 24 × 60 × 60 × 1000 + 1000 = 1,296,001,000 ms after the
                        // start, 15 days and one second, which still fits in an int.
                        CalendarUtil.addCalendarEvent(context, new CalendarEvent(g.title, g.subtitle,
                                calendar.getTimeInMillis(), calendar.getTimeInMillis()+15*24*60*60*1000+1000), remindName);
                    }
                }else {
                    //随机获取三个
                    Collections.shuffle(mGames);
                    // The shuffle leaves a random order, so the first three are a random pick of
                    // the installed games; the order stays changed for later calls.
                    for (int i = 0; i < 3;i++){
                        SpecifiedGame g = mGames.get(i);
                        CalendarUtil.addCalendarEvent(context, new CalendarEvent(g.title, g.subtitle,
                                calendar.getTimeInMillis(), calendar.getTimeInMillis()+15*24*60*60*1000+1000), remindName);
                    }
                }
        }
    }

    /**
     * 减少通知次数
     */
    public void reduceTheNumberOfReminders(Context context) {
        // Despite the method name, this raises the stored prompt count by one, starting from 0
        // when nothing has been stored yet.
        int calendarPermissionNotifyCount = SharedPrefsHelper.getInstance(context, "sp_key_game_missions_notify_relevant")
                .getInt("sp_key_calendar_permission_notify_count", 0);
        calendarPermissionNotifyCount++;
        SharedPrefsHelper.getInstance(context, "sp_key_game_missions_notify_relevant").putInt("sp_key_calendar_permission_notify_count",calendarPermissionNotifyCount);
    }

    private int getHour(String time){
        // Splits on ":" and takes the first part; text that does not parse, such as an empty
        // string, keeps the default of 12.
        int hour = 12;
        try {
            String[] split = time.split(":");
            hour = Integer.parseInt(split[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hour;
    }

    private int getMinute(String time){
        // Takes the part after the first ":"; with no colon the index is out of range and the
        // default of 30 is kept.
        int minute = 30;
        try {
            String[] split = time.split(":");
            minute = Integer.parseInt(split[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minute;
    }

    /**
     * Gson fills these fields from the keys named in each annotation, one object per entry of the
     * content array.
     */
    public static class SpecifiedGame{
        @SerializedName(value = "apkpkg") public String packageName;

        @SerializedName(value = "apkname") public String appName;

        @SerializedName(value = "title") public String title;

        @SerializedName(value = "subtitle") public String subtitle;

        @Override
        public String toString() {
            return "SpecifiedGame{" +
                    "packageName='" + packageName + '\'' +
                    ", appName='" + appName + '\'' +
                    ", title='" + title + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    '}';
        }
    }
}
