/*
 * Inserts reminder events into the system calendar provider and later deletes every event this app
 * inserted. addCalendarEvent takes the first calendar on the device or creates a local one, writes
 * the event tagged with the app's package name, records the new event id in the caller's set, then
 * attaches an alert reminder. The public deleteCalendarEvent looks up events by that package tag
 * and removes each event row together with its reminders. The writes and the lookup check
 * WRITE_CALENDAR at runtime on API 23 and above. The int results use -2 for a missing permission
 * and -1 for a null or failed insert.
 */
package com.galtenor.kxqp.task.utils;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import com.galtenor.kxqp.gs.bean.CalendarEvent;
import com.galtenor.kxqp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class CalendarUtil {
    /**
     * Name, account name and display name hold the same text. The account name is also written as
     * the owner account and passed as a query parameter when the calendar is created.
     */
    private static String CALENDAR_NAME = "Gamebox日历提醒";// 日历账号的名称
    private static String CALENDAR_ACCOUNT_NAME = "Gamebox日历提醒";
    private static String CALENDAR_DISPLAY_NAME = "Gamebox日历提醒";

    /**
     * Returns 0 when both the event and its reminder are inserted, -1 on a null context or a
     * failed insert, and -2 when WRITE_CALENDAR is not granted on API 23+. idCache must be a
     * mutable set because the new event id is added to it.
     */
    public static int addCalendarEvent(Context context, CalendarEvent event, Set<String> idCache) {
        if (context == null) return -1;

        //获取系统日历账号ID，该ID用来设置新的日历事件的
        long calendarId = obtainCalendarAccountID(context);
        Uri calendarUri = CalendarContract.Events.CONTENT_URI;
        Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;

        ContentValues eventValue = new ContentValues();
        eventValue.put(CalendarContract.Events.CALENDAR_ID, calendarId); //日历账号ID
        setupEvent(event, eventValue);
        // The package tag is what queryAccountID selects on, so an event written below API 16
        // carries no tag and is never found for deletion.
        if (Build.VERSION.SDK_INT >= 16) {
            //使用自定义字段保存应用包名
            eventValue.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.getPackageName());
        }
        //向指定的日历上插入事件（事件的基本信息）
        Uri resultUri;
        // Both branches run the same insert; the API 23 branch only adds the runtime permission
        // check, because earlier versions grant permissions at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            //未获取授权时返回-2
            if (context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return -2;
            }
            resultUri = context.getContentResolver().insert(calendarUri, eventValue);
        } else {
            resultUri = context.getContentResolver().insert(calendarUri, eventValue);
        }
        if (resultUri == null) {
            return -1;
        }
        Log.d("CalendarUtil", "addCalendarEvent: " + resultUri.toString());

        // parseId reads the trailing numeric segment of the returned content URI, so a URI ending
        // in /events/57 gives 57.
        long eventId = ContentUris.parseId(resultUri);
        // The id is cached before the reminder insert, so it stays in idCache even when this
        // method then returns -1 for a failed reminder.
        idCache.add(String.valueOf(eventId));
        //为新添加的日历事件制定提醒
        ContentValues reminderValue = new ContentValues();
        reminderValue.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // 提前提醒的分钟数，0 表示事件开始时提醒
        reminderValue.put(CalendarContract.Reminders.MINUTES, 0);
        // 设置事件提醒方式为通知警报
        reminderValue.put(CalendarContract.Reminders.METHOD,
                CalendarContract.Reminders.METHOD_ALERT);

        resultUri = context.getContentResolver().insert(remindersUri, reminderValue);
        if (resultUri == null) {
            return -1;
        }

        return 0;
    }

    /**
     * 获取日历的账户ID
     */
    private static long obtainCalendarAccountID(Context context) {
        // Creates a calendar only when the lookup gives a negative value. The created calendar's
        // id, or its -1 or -2 result, is returned unchanged.
        long calId = checkCalendarAccount(context);
        if (calId >= 0) {
            return calId;
        } else {
            return createCalendarAccount(context);
        }
    }

    /**
     * 检查是否存在日历账号，存在时返回第一个账号的ID
     */
    private static long checkCalendarAccount(Context context) {
        Cursor cursor = null;
        try {
            // Queries all calendars with no projection or filter, so the first row can be any
            // calendar on the device, not just one created here.
            cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);

            if (cursor == null) { // 查询返回空值
                return -1;
            }
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                // The _ID column is read as an int and then widened to the long return type.
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 创建日历账号
     */
    private static long createCalendarAccount(Context context) {
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");
        value.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor("#515bd4"));
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        //是否可以修改时区
        value.put(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE, 1);
        //同步你的日历
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        //账户所有者
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_ACCOUNT_NAME);
        //账户是否可以协同
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 1);

        // The calendar provider accepts a new calendar row only from a caller marked as a sync
        // adapter, which is why this URI carries CALLER_IS_SYNCADAPTER together with an account
        // name and type.
        Uri suc = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "calendar_location")
                .build();
        Uri resultUri;
        if (Build.VERSION.SDK_INT >= 23) {
            //未获取授权时返回-2
            if (context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return -2;
            }
            resultUri = context.getContentResolver().insert(suc, value);
        } else {
            resultUri = context.getContentResolver().insert(suc, value);
        }
        // Gives -1 when the provider returns no URI, otherwise the new calendar's row id.
        return resultUri == null ? -1 : ContentUris.parseId(resultUri);
    }

    /**
     * Begin and end are passed through as given, so they must be epoch milliseconds as the
     * provider expects. The event time zone is the device default at insert time.
     */
    private static void setupEvent(CalendarEvent event, ContentValues eventValue) {
        eventValue.put(CalendarContract.Events.DTSTART, event.getBegin()); // 开始时间
        eventValue.put(CalendarContract.Events.DTEND, event.getEnd()); // 结束时间
        eventValue.put(CalendarContract.Events.TITLE, event.getTitle()); // 日历事件的标题
        eventValue.put(CalendarContract.Events.DESCRIPTION, event.getDescription()); // 日历事件的内容
        eventValue.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID()); // 时区
        eventValue.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT);//访问级别
        eventValue.put(CalendarContract.Events.STATUS, 0);//事件的状态
        eventValue.put(CalendarContract.Events.HAS_ALARM, 0);//事件是否有提醒
        eventValue.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
    }

    /**
     * Removes every event that queryAccountID finds. A null list covers API below 16, a null
     * context, a missing permission, a null cursor and zero matches, and all of these log the
     * query-failed message. Any per-event result other than -2 is logged as success, including 0
     * rows deleted.
     */
    public static void deleteCalendarEvent(Context context) {
        List<Long> eventsId = queryAccountID(context);
        if (eventsId == null) {
            LogUtil.d("CalendarUtil", "deleteCalendarEvent: 查询失败");
        } else if (eventsId.size() == 0) {
            LogUtil.d("CalendarUtil", "deleteCalendarEvent: 没有事件可以删除");
        } else {
            for (Long id : eventsId) {
                int result = deleteCalendarEvent(context, id);
                if (result == -2) {
                    LogUtil.d("CalendarUtil", "deleteCalendarEvent: 没有权限");
                } else {
                    LogUtil.d("CalendarUtil", "deleteCalendarEvent: 删除成功");
                }
            }
        }
    }

    /**
     * Returns the number of event rows deleted, or -2 for a null context or a missing permission
     * on API 23+.
     */
    private static int deleteCalendarEvent(Context context, long calendarId) {
        if (context == null) return -2;
        Uri calendarUri = CalendarContract.Events.CONTENT_URI;
        Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;

        // The id is bound through the ? placeholder as a selection argument instead of being
        // joined into the SQL text.
        String whereEvent = "(" + CalendarContract.Events._ID + " = ?" + ")";
        String whereReceminder = "(" + CalendarContract.Reminders.EVENT_ID + " = ?" + ")";
        int result;
        if (Build.VERSION.SDK_INT >= 23) {
            //未获取授权时返回-2
            if (context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return -2;
            }
            result = context.getContentResolver().delete(calendarUri, whereEvent, new String[]{
                    String.valueOf(calendarId)});
        } else {
            result = context.getContentResolver().delete(calendarUri, whereEvent, new String[]{
                    String.valueOf(calendarId)});
        }
        // The passed id is an event _ID from queryAccountID. The same id selects the event row and
        // its reminders. The result is the number of event rows deleted, with or without a reminder.
        context.getContentResolver().delete(remindersUri, whereReceminder, new String[]{
                String.valueOf(calendarId)});
        return result;
    }

    /**
     * 根据应用包名，查找本应用创建的系统日历事件
     */
    private static List<Long> queryAccountID(Context context) {
        // The CUSTOM_APP_PACKAGE column exists only from API 16, so older versions have no tag to
        // search by.
        if (Build.VERSION.SDK_INT < 16) {
            return null;
        }
        if (context == null) return null;
        Uri calendarUri = CalendarContract.Events.CONTENT_URI;

        // 查询你已创建的提醒事件
        String[] projection = new String[]{
                CalendarContract.Events._ID
        };
        // Matches only events whose custom package column equals this app's package, as set in
        // addCalendarEvent.
        String selection = "(" + CalendarContract.Events.CUSTOM_APP_PACKAGE + " = ?" + ")";
        String[] selectionArgs = new String[]{String.valueOf(context.getPackageName())};

        Cursor cursor;
        if (Build.VERSION.SDK_INT >= 23) {
            //未获取授权时返回null
            if (context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            cursor = context.getContentResolver().query(calendarUri, projection, selection, selectionArgs, null);
        } else {
            cursor = context.getContentResolver().query(calendarUri, projection, selection, selectionArgs, null);
        }
        if (cursor == null) return null;
        // An empty result closes the cursor and returns null instead of an empty list.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        Log.d("CalendarUtil", "queryAccountEvent: cursor.getCount():" + cursor.getCount());
        List<Long> events = new ArrayList<>();
        // The count is above zero here, so moveToFirst succeeds, and the cursor is closed after
        // the loop.
        if (cursor.moveToFirst()) {
            do {
                events.add(cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID)));
            } while (cursor.moveToNext());
            cursor.close();
        }
        return events;
    }
}
