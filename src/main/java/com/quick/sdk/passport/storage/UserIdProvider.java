/*
 * Supplies the numeric user id for this install from three layers: a volatile in-memory cache, the
 * "userInfo" multi-process preferences, and a server query. getUid answers from the cache or the
 * preferences. When neither has a value it returns 0 at once and schedules fetchUid on a
 * background pool, so a later call finds the value. fetchUid is synchronized, so concurrent
 * fetches run one after another and a later one returns the cached result. It sends app info and
 * SdkUtils.getSdkDataParam to queryChannelInfo, takes the uid attribute of the <info> tag from the
 * XML reply, and stores a non-zero uid together with device ids.
 */
package com.quick.sdk.passport.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import com.android.app.util.device.DeviceInfoUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.quick.sdk.passport.PassportApi;
import com.quick.sdk.passport.info.AppInfo2;
import com.zero.support.core.AppContext;
import com.zero.support.core.ThreadUtils;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.api.RawContent;
import com.zero.support.core.task.Response;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class UserIdProvider {
    /**
     * Set either from the preferences in getUid or from the server reply in fetchUid. It can hold
     * whatever the reply contained, including "0".
     */
    private volatile static String cachedUid;

    /**
     * Reads defDisplayStyle from "global_config", giving -1 when unset.
     */
    public static int getDisplayStyle() {
        return SharedPrefsHelper.open(AppContext.getApplication(), "global_config").getInt("defDisplayStyle", -1);
    }

    /**
     * Example: with "uid" stored as "123" it caches and returns 123. With no stored uid it queues
     * a fetch and returns 0. A value that cannot be parsed also yields 0, through the catch.
     */
    public static long getUid() {
        long fetchUid = 0;
        try {
            if (cachedUid != null) {
                return Long.parseLong(cachedUid);
            }

            Context context = AppContext.getApplication();
            SharedPreferences settings = context.getSharedPreferences("userInfo", 4);
            String uid = settings.getString("uid", null);
            // The fetch is asynchronous, so this call never waits for the network and always
            // reports 0.
            if (uid == null) {
                ThreadUtils.getPoolExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("NetUtils", "rxxxxun: ");
                        fetchUid();
                    }
                });
                return fetchUid;
            }
            cachedUid = uid;
            fetchUid = Long.parseLong(uid);
        } catch (Exception e) {
        }
        return fetchUid;
    }

    /**
     * Its return value is not used by getUid, which relies on the cachedUid side effect.
     */
    private synchronized static String fetchUid() {
        if (cachedUid != null) {
            return cachedUid;
        }

        Context context = AppContext.getApplication();

        try {
            final AppInfo2 appInfo2 = AppInfo2.getInstance();
            PassportApi api = ApiManager2.create(PassportApi.class);
            Response<RawContent> response = api.queryChannelInfo(appInfo2.channelId, appInfo2.subChannelId,
                    appInfo2.versionCode,
                    4, SdkUtils.getSdkDataParam()).asCall().execute();
            RawContent rawContent = response.data();
            String result = rawContent == null ? null : rawContent.toString();
            if (result == null || result.length() == 0) {
                return null;
            }

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(
                    result));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tempName = "";
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tempName = parser.getName();
                        if (tempName.equalsIgnoreCase("info")) {
                            cachedUid = parser.getAttributeValue(null, "uid");
                            Log.d("NetUtils", "uid=" + cachedUid);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;

                }
                eventType = parser.next();
            }
            // Only a non-empty uid other than "0" is persisted, so a failed lookup leaves the
            // preference unset and a later getUid retries.
            if (cachedUid != null && cachedUid.length() > 0 && !cachedUid.equals("0")) {
                SharedPreferences settings = context.getSharedPreferences("userInfo", 4);
                SharedPreferences.Editor edit = settings.edit();
                edit.putString("uid", cachedUid);

                String did = DeviceInfoUtil.getImei(context);
                String aid = DeviceInfoUtil.getAndroidId(context);

                // "did" is the IMEI when one is available. If there is no IMEI but an Android id
                // exists, "did" is stored as "".
                if (did != null && did.length() > 0) {
                    edit.putString("did", did).commit();
                } else if (aid != null) {
                    edit.putString("did", "").commit();
                }

                if (aid != null) {
                    edit.putString("aid", aid).commit();
                }
                edit.commit();
            }
        } catch (Exception e) {
            Log.d("NetUtils", "getuser Exception:" + e);
            e.printStackTrace();
        }


        return cachedUid;
    }

}
