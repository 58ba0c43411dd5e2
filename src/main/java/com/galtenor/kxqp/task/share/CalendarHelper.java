/*
 * Writes reminder events into the device calendar through CalendarContract and removes them again.
 * addCalendarEvent resolves a calendar id, which is the first calendar row found or else a newly
 * created local calendar. It then inserts the event, followed by a reminder row for it.
 * deleteEventsByTitleExcept looks events up by exact title and deletes each one whose id is not in
 * a keep set, using deleteEventById, which also removes that event's reminder rows. Failures come
 * back as negative numbers: -2 when WRITE_CALENDAR is not granted on API 23 and above, and -1 for
 * most other failures.
 */
package com.galtenor.kxqp.task.share;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class CalendarHelper {


    /**
     * Used only by createLocalCalendar; queryCalendarId does not filter by name, so an existing
     * calendar with any name is reused instead.
     */
    private static String calendarName = "GameHub日历提醒";   //日历的名称
    private static String accountName = "GameHub日历提醒";    //账户名称
    private static String calendarDisplayName = "GameHub日历提醒";   //显示的名称

    /**
     * 添加日历事件
     */
    @SuppressLint("MissingPermission")
    public static long addCalendarEvent(Context context, CalendarEvent calendarBean) {
        // A null context gives -1, the same value as a failed insert.
        if (context == null) {
            return -1;
        }

        // A negative id (-1 failure, -2 no permission) is passed back unchanged so the caller can
        // tell the two apart.
        long calId = getOrCreateCalendarId(context);
        if (calId < 0) {
            return calId;
        }

        Uri calendarAppUri = CalendarContract.Events.CONTENT_URI;
        Uri calendarRemindAppUri = CalendarContract.Reminders.CONTENT_URI;

        ContentValues values = new ContentValues();

        //日历id
        values.put(CalendarContract.Events.CALENDAR_ID, calId);

        //填充日历事件值
        fillEventValues(calendarBean, values);

        Uri evenUri;
        // Runtime permission checks exist only from API 23; below that the permission is granted
        // at install, so the insert goes ahead directly.
        if(Build.VERSION.SDK_INT >= 23) {
            if(context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                evenUri = context.getContentResolver().insert(calendarAppUri, values);
            }else{
                return -2;
            }
        }else{
            evenUri = context.getContentResolver().insert(calendarAppUri, values);
        }

        //若插入成功，evenUri如："content://com.android.calendar/events/24"
        if (null == evenUri) {
            return -1;
        }
        Log.d("CalendarUtil", "addCalendarEventWithNoPkg: " + evenUri.toString());
        // parseId takes the last path segment, so the example uri above yields 24.
        long eventId = ContentUris.parseId(evenUri);
        //========日历提醒======================
        ContentValues reminders = new ContentValues();
        reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // Zero minutes means the alert fires at the event's start time.
        reminders.put(CalendarContract.Reminders.MINUTES, 0);
        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri remindUri = context.getContentResolver().insert(calendarRemindAppUri, reminders);
        // This -1 comes after the event insert succeeded, so the event row stays in the calendar
        // without a reminder.
        if (null == remindUri) {
            return -1;
        }
        return eventId;
    }

    /**
     * 获取日历的id 若没有日历账户   新建日历账户
     */
    private static long getOrCreateCalendarId(Context context) {
        long calendarId = queryCalendarId(context);
        if (calendarId >= 0) {
            return calendarId;
        }
        calendarId = createLocalCalendar(context);
        return calendarId;
    }

    /**
     * 查询日历账户
     */
    private static long queryCalendarId(Context context) {
        Cursor cursor = null;
        try {
            // No selection: every calendar on the device is read and only the first row's _ID is
            // used, whatever its account.
            cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null,
                    null, null, null);
            if (cursor == null) {
                return -1;
            }
            if (cursor.getCount() <= 0) {
                return -1;
            }
            cursor.moveToFirst();
            int calId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            return calId;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Runs on every path, including the early returns above, so the cursor is always
            // released once opened.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 创建本地日历账户
     */
    @SuppressLint("MissingPermission")
    private static long createLocalCalendar(Context context) {
        try {
            Uri calendarAppUri = CalendarContract.Calendars.CONTENT_URI;
            ContentValues value = new ContentValues();
            // A local account type gives a calendar that is not tied to any synced account.
            value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            value.put(CalendarContract.Calendars.NAME, calendarName);
            value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
            value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
            value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor("#515bd4"));
            value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            value.put(CalendarContract.Calendars.VISIBLE, 1);
            value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
            value.put(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE, 1);
            value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
            value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 1);

            // The calendar provider accepts inserts into the Calendars table only from callers
            // that mark themselves as a sync adapter and name the account in the uri.
            calendarAppUri = calendarAppUri.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
                            "calendar_location")
                    .build();

            Uri result;
            if(Build.VERSION.SDK_INT >= 23) {
                if(context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    result = context.getContentResolver().insert(calendarAppUri, value);
                }else{
                    // Same -2 contract as addCalendarEvent, which passes it straight through to
                    // its caller.
                    return -2;
                }
            }else{
                result = context.getContentResolver().insert(calendarAppUri, value);
            }

            //若插入成功，result如："content://com.android.calendar/calendars/12"
            long id = result == null ? -1 : ContentUris.parseId(result);
            return id;
        } catch (Exception e) {
            // Any exception during the insert is reported as -1.
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 填充日历事件值
     */
    private static void fillEventValues(CalendarEvent calendarBean, ContentValues values) {
        values.put(CalendarContract.Events.DTSTART, calendarBean.getBegin());
        values.put(CalendarContract.Events.DTEND, calendarBean.getEnd());
        values.put(CalendarContract.Events.TITLE, calendarBean.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, calendarBean.getDescription());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT);
        // 0 is the value of Events.STATUS_TENTATIVE.
        values.put(CalendarContract.Events.STATUS, 0);
        values.put(CalendarContract.Events.HAS_ALARM, 0);
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
    }

    /**
     * 根据event的 Id 删除
     * 若有权限，且删除成功，返回 1
     */
    @SuppressLint("MissingPermission")
     public static int deleteEventById(Context context, long eventId) {
        // A null context shares -2 with the missing-permission case, so deleteEventsByTitleExcept
        // logs both as a permission problem.
        if(context == null){
            return -2;
        }
        Uri calendarAppUri = null;
        Uri calendarRemindAppUri = null;
        calendarAppUri = CalendarContract.Events.CONTENT_URI;
        calendarRemindAppUri = CalendarContract.Reminders.CONTENT_URI;

        int deletedCount = 0;
        if(Build.VERSION.SDK_INT >= 23) {
            if(context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                // The id is bound as a string argument to the ? placeholder; the count is 1 when
                // the event existed and 0 when it did not.
                deletedCount = context.getContentResolver().delete(calendarAppUri,
                        "(" + CalendarContract.Events._ID + " = ?)", new String[]{eventId + ""});
            }else{
                return -2;
            }
        }else{
            deletedCount = context.getContentResolver().delete(calendarAppUri,
                    "(" + CalendarContract.Events._ID + " = ?)", new String[]{eventId + ""});
        }

        // Reminder rows for the id are deleted after the event, even when no event row matched.
        // This line is only reached when permission is held or the API level is below 23.
        int deletedRemindCount = context.getContentResolver().delete(calendarRemindAppUri,
                "(" + CalendarContract.Reminders.EVENT_ID + " = ?)", new String[]{eventId + ""});
        // The result is the number of event rows deleted, so a deleted event gives 1 whether or
        // not it had a reminder.
        return deletedCount;
    }



    /**
     * 删除指定标题的日历事件，跳过 ids 中的事件
     */
    public static void deleteEventsByTitleExcept(Context context, String title, Set<Long> ids) {

        // Null covers several cases: below API 16, a null context, a missing permission or no
        // matching title. All of them end up at the same log line below.
        List<Long> eventIDS = queryEventIdsByTitle(context, title);
        if (eventIDS != null && eventIDS.size() > 0 ) {
            for (Long id : eventIDS) {
                // ids is only read when events were found, and it must then be non-null; matching
                // is by boxed Long equality.
                if(ids.contains(id)) {
                    continue;
                }
                // Only -2 counts as a failure here. Any other result, including 0 rows deleted, is
                // logged as a success.
                if(deleteEventById(context, id) == -2) {
                    LogUtil2.d("CalendarUtil", "deleteCalendarEvent: 没有权限");
                }else{
                    LogUtil2.d("CalendarUtil", "deleteCalendarEvent: 删除成功");
                }
            }
        }else{
            Log.d("CalendarUtil","deleteCalendarEvent: queryEventID is null or empty");
        }
    }

    /**
     * Returns the _ID of every event whose title equals the argument exactly, or null when nothing
     * can be returned. An empty result also gives null, never an empty list.
     */
    @SuppressLint("MissingPermission")
    private static List<Long> queryEventIdsByTitle(Context context, String title) {
        if(Build.VERSION.SDK_INT < 16) {
            return null;
        }

        if(context == null) {
            return null;
        }

        Uri mUri = CalendarContract.Events.CONTENT_URI;
        Cursor cursor = null;

        String[] projection = new String[]{CalendarContract.Events._ID};
        String[] selectionArgs = new String[]{title};

        if(Build.VERSION.SDK_INT >= 23) {
            if(context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                cursor = context.getContentResolver().query(mUri, projection, "(" + CalendarContract.Events.TITLE
                        + " = ?)", selectionArgs, null);
            }else{
                return null;
            }
        }else{
            cursor = context.getContentResolver().query(mUri, projection, "(" + CalendarContract.Events.TITLE + " = ?)",
                    selectionArgs, null);
        }

        // An empty cursor is closed and turned into null, so callers have to check for null rather
        // than for an empty list.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        Log.d("CalendarUtil", "queryEventID: cursor.getCount():" + cursor.getCount());

        List<Long> ids = new ArrayList<>();

        // getCount is above 0 at this point, so moveToFirst succeeds and the loop reads one id per
        // row before closing the cursor.
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID)));
            } while (cursor.moveToNext());
            cursor.close();
        }
        return ids;
    }
}
