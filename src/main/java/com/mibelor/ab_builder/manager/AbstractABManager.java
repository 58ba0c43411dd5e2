/*
 * Keeps the app's A/B experiments as name-keyed entries whose bit masks say which branch indices
 * are usable, which were queried and which one is chosen, and answers queries against them. The
 * constructor has the subclass register entries through initAbs, then applies branch lists cached
 * in shared preferences. syncAb later fetches a list from the server, applies it, records the
 * day's first allocations and caches the list. Applied branches are tracked as name_index keys in
 * the report sets, which BiManager receives as public preset parameters. Each entry is locked on
 * its own while its selection is read or written.
 */
package com.mibelor.ab_builder.manager;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mibelor.ab_builder.bean.AbResponseData;
import com.mibelor.ab_builder.bean.Response;
import com.mibelor.ab_builder.b.AbApiClient;
import com.mibelor.ab_builder.config.AbEventBus;
import com.mibelor.ab_builder.c.AbLog;
import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.AppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public abstract class AbstractABManager {
    private static final String TAG = "ABManager";
    /**
     * Static, so shared by every manager instance; it starts true so the first reportNewAbInfo
     * call after BiManager is ready sends the list even when nothing changed.
     */
    private static boolean pendingNewAbReport = true;
    /**
     * Maps an experiment name to the one name_index key currently recorded for it, so updateAb can
     * swap out a replaced key.
     */
    private final ConcurrentHashMap<String, String> reportedAbs = new ConcurrentHashMap<>();
    /**
     * Keys of every recorded branch, kept in step with reportedAbs by updateAb.
     */
    protected final Set<String> absForReport = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Like absForReport, but updateAb leaves it alone when onlySetting is true; its contents go
     * out as ab_new_info.
     */
    protected final Set<String> newAbs = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Registered experiments by name, filled through putAb.
     */
    private final ConcurrentHashMap<String, AbEntry> abs;
    /**
     * Lets syncAb start one remote fetch at a time; a failed fetch sets it back to true so a later
     * syncAb can retry, while a successful one leaves it false.
     */
    private final AtomicBoolean remoteSyncPending = new AtomicBoolean(true);

    public void reportNewAbInfo(){
        // While BiManager is not initialised nothing is sent and the flag stays set, so a later
        // call can still send.
        if(pendingNewAbReport && BiManager.mInited){
            pendingNewAbReport = false;
            BiManager.setPublicPresetParam("ab_new_info",new JSONArray(newAbs));
        }
    }

    protected void reportFirstAllocation(Set<String> set){
        BiManager.setPublicPresetParam("ab_first_allocation", new JSONArray(set));
    }


    /**
     * initAbs runs inside the base constructor, so a subclass's own instance fields are not yet
     * assigned when it is called; entries must exist before syncFromLocal so cached branches can
     * find them.
     */
    protected AbstractABManager(int initialCapacity) {
        abs = new ConcurrentHashMap<>(initialCapacity);
        initAbs();
        logState();
        if(syncFromLocal(AppContext.getApplication())){
            pendingNewAbReport = true;
            reportNewAbInfo();
        }
    }

    /**
     * Persistence and network helpers: branch lists and the day's allocations live in the
     * global_config preferences, and branches come from the server as key/value pairs.
     */
    static class AbStorage {
        private static final Gson gson = new Gson();

        static List<AbBranch> fetchLocalBranches(Context context) {
            // Null rather than an empty list is returned both for a missing value and for JSON
            // that fails to parse.
            String json = SharedPrefsHelper.open(context, "global_config").getString("sp_key_save_native_ab_info", "");
            if (TextUtils.isEmpty(json))
                return null;
            try {
                return gson.fromJson(json, new TypeToken<List<AbBranch>>() {
                }.getType());
            } catch (Exception e) {
                AbLog.error(TAG, "fetchAbFromLocal: " + e.getMessage());
            }
            return null;
        }

        /**
         * Returns "1" when no first-action time is stored or when it falls on the same yyyyMMdd
         * day as now in the default time zone, else "0"; a first action yesterday at 23:59 gives
         * "0".
         */
        static String getFirstDayFlag(Context context) {
            long firstActionTime = context.getSharedPreferences("hello" ,0).getLong("key_first_action_time",-1);
            if(firstActionTime == -1){
                return "1";
            }else{
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String firstActionDay = simpleDateFormat.format(firstActionTime);
                String currentDay = simpleDateFormat.format(System.currentTimeMillis());
                return TextUtils.equals(currentDay,firstActionDay) ? "1":"0";
            }
        }

        static List<AbBranch> fetchRemoteBranches(Context context) {
            try {
                // A blocking call on the caller's thread, sending the first-day flag as the
                // request parameter.
                retrofit2.Response<Response<AbResponseData<List<AbBranch>>>> response = AbApiClient.getInstance().getAbApi(context).getAbVersion(getFirstDayFlag(context)).execute();

                // Null covers an HTTP error, a body whose own status is not successful, missing
                // data or any exception, so the caller treats all of them as a failed fetch.
                if (response != null
                        && response.isSuccessful()
                        && response.body() != null
                        && response.body().isSuccessful()
                        && response.body().data != null) {
                    return response.body().data.ab_version;
                }
                return null;
            } catch (Exception e) {
                AbLog.error(TAG, "fetchAbFromRemote: " + e.getMessage());
            }
            return null;
        }

        static void saveLocalBranches(Context context, List<AbBranch> branches) {
            if (branches == null)
                return;

            String toJson = gson.toJson(branches);
            SharedPrefsHelper.open(context, "global_config").putString3("sp_key_save_native_ab_info", toJson);
            AbLog.debug(TAG, "saveAbToLocal: " + toJson);
        }

        static Set<String> getDailyAllocations(Context context) {
            return SharedPrefsHelper.open(context, "global_config").getStringSet("sp_key_save_current_day_first_allocation_native_ab_info", null);
        }

        static long getDailyAllocationExpireTime(Context context) {
            return SharedPrefsHelper.open(context, "global_config").getLong("sp_key_save_current_day_first_allocation_native_ab_info_expire_time", 0L);
        }

        /**
         * With null allocations only the expiry is refreshed.
         */
        static void saveDailyAllocations(Context context, Set<String> allocations) {
            if (allocations != null)
                SharedPrefsHelper.open(context, "global_config").putStringSet2("sp_key_save_current_day_first_allocation_native_ab_info", allocations);

            // expires at the start of the next day
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Hour 24 rolls the lenient calendar to 00:00 of the next day, so a call at 15:30 sets
            // the expiry to the coming midnight; milliseconds keep their current value.
            calendar.set(Calendar.HOUR_OF_DAY, 24);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long timeInMillis = calendar.getTimeInMillis();
            SharedPrefsHelper.open(context, "global_config").putLong3("sp_key_save_current_day_first_allocation_native_ab_info_expire_time", timeInMillis);
        }
    }

    /**
     * Define ab here.
     */
    protected abstract void initAbs();

    /**
     * Starts with nothing selected, so the entry waits for a server branch or falls back to index
     * 0 the first time index 0 is queried, since defaultAbn is 0.
     */
    protected final void addAb(String key, int usable) {
        putAb(key, usable, -1, 0,0);
    }

    /**
     * The third argument becomes the starting selection; when it is not -1, applyBranches never
     * overrides it and isAbEnabled answers true only for that index.
     */
    protected final void addAbWithDefault(String key, int usable, int selected) {
        putAb(key, usable, selected, 0, 0);
    }

    /**
     * Replaces any entry already registered under the same name.
     */
    protected final void putAb(String key, int usable, int selected, int checked, int defaultAbn) {
        abs.put(key, new AbEntry(key, usable, selected,checked, defaultAbn));
    }

    /**
     * compareAndSet makes calls skip while a fetch is running or after one succeeded;
     * AbSyncDoneEvent is posted after every fetch attempt that ran, whether it succeeded or
     * failed.
     */
    void syncAb(Context context) {
        if (remoteSyncPending.compareAndSet(true, false)) {
            if (syncFromRemote(context)) {
                pendingNewAbReport = true;
                reportNewAbInfo();
            }
            AbEventBus.getInstance().post(new DefaultABManager.AbSyncDoneEvent());
        }
    }

    /**
     * Returns true only when a cached branch recorded a new key; an absent or empty cache leaves
     * every entry untouched.
     */
    public boolean syncFromLocal(Context context) {
        List<AbBranch> abEntryList = AbStorage.fetchLocalBranches(context);
        AbLog.debug(TAG, "syncAbFromLocal: " + abEntryList);
        if (abEntryList == null || abEntryList.isEmpty())
            return false;

        return applyBranches(abEntryList);
    }

    private boolean syncFromRemote(Context context) {
        List<AbBranch> abEntryList = AbStorage.fetchRemoteBranches(context);
        AbLog.debug(TAG, "syncAbFromRemote: " + abEntryList);
        if (abEntryList == null){
            // Reopens the gate closed by syncAb so the next syncAb call retries.
            remoteSyncPending.compareAndSet(false,true);
            return false;
        }
        boolean apply = applyBranches(abEntryList);

        // Must run before saveLocalBranches, because it compares against the previously cached
        // list, which the save then overwrites.
        updateDailyAllocations(context);
        AbStorage.saveLocalBranches(context, abEntryList);
        return apply;
    }

    /**
     * Returns true when any branch recorded a key through updateAb.
     */
    private boolean applyBranches(List<AbBranch> abEntryList){
        boolean change = false;
        for (AbBranch branch : abEntryList) {
            // abIndex picks one bit, for example index 2 gives 0b100, which is tested against
            // usable and checked.
            int bitFlag = 1 << branch.abIndex;
            AbEntry abEntry = abs.get(branch.name);

            // Names not registered locally are still recorded for reporting, though no entry is
            // created for them.
            if (abEntry == null) {
                updateAb(branch.name, buildAbKey(branch.name, branch.abIndex), false);
                change = true;
                continue;
            }

            if ((abEntry.usable & bitFlag) != bitFlag)
                continue;

            synchronized (abEntry) {
                // A branch never replaces an existing selection, whether it came from the starting
                // value, an earlier branch or a query.
                if (abEntry.selected != -1)
                    continue;

                // Skips an index already queried while the entry was unselected: after
                // isAbEnabled("A",1) set checked to 0b10, a branch A/1 is skipped but a branch A/0
                // is still selected.
                if(!(abEntry.checked == 0 || (abEntry.checked & bitFlag) == 0))
                    continue;

                abEntry.selected = branch.abIndex;
            }
            // The selection is recorded for reporting only when the entry was never queried;
            // otherwise it takes effect without a report key.
            if (abEntry.checked == 0) {
                updateAb(branch.name, buildAbKey(branch.name, branch.abIndex),false);
                change = true;
            }
        }
        logState();
        return change;
    }


    private void logState() {
        AbLog.debug(TAG, "thread: " + Thread.currentThread().getName());
        AbLog.debug(TAG, "abs: " + abs);

        AbLog.debug(TAG, "absForReport: " + absForReport);
    }

    /**
     * Collects the day's first allocations, that is, report keys missing from the previously
     * cached branch list, or all of them when that list is empty, plus today's unexpired stored
     * set, then saves the union with a fresh midnight expiry and reports it as
     * ab_first_allocation.
     */
    private void updateDailyAllocations(Context context){
        List<AbBranch> latestBranches = AbStorage.fetchLocalBranches(context);
        Set<String> latestForReport = new HashSet<>();
        if(latestBranches != null && latestBranches.size() > 0){
            for(AbBranch branch :latestBranches){
                latestForReport.add(buildAbKey(branch.name,branch.abIndex));
            }
        }

        Set<String> expireDailyDataAbForReport = new HashSet<>();
        if(latestForReport.isEmpty()){
            expireDailyDataAbForReport.addAll(absForReport);
        }else{
            for (String s : absForReport){
                if(!latestForReport.contains(s)){
                    expireDailyDataAbForReport.add(s);
                }
            }
        }

        Set<String> cachedDailyAllocations = AbStorage.getDailyAllocations(context);
        if(cachedDailyAllocations != null && cachedDailyAllocations.size() > 0){
            long expireTime = AbStorage.getDailyAllocationExpireTime(context);
            long currentTime = System.currentTimeMillis();

            // A stored set from an earlier day is left out here and overwritten by the save below.
            if(currentTime <= expireTime){
                expireDailyDataAbForReport.addAll(cachedDailyAllocations);
            }
        }

        AbStorage.saveDailyAllocations(context,expireDailyDataAbForReport);
        reportFirstAllocation(expireDailyDataAbForReport);
    }

    /**
     * Keeps one key per name: a repeat of the current key does nothing, and a different key
     * replaces the old one; with onlySetting true newAbs is left as it is, so only absForReport
     * changes.
     */
    public void updateAb(String name, String key,boolean onlySetting) {
        if (reportedAbs.containsKey(name)) {
            String oldKey = reportedAbs.get(name);
            AbLog.debug(TAG, "addAbForReport: old : " + oldKey + ", new : " + key);
            if (TextUtils.equals(oldKey, key))
                return;
            absForReport.remove(oldKey);
            if(!onlySetting){
                newAbs.remove(oldKey);
            }
        }
        absForReport.add(key);
        if(!onlySetting){
            newAbs.add(key);
        }
        reportedAbs.put(name, key);
    }

    public static String buildAbKey(String name, int abn) {
        return name + "_" + abn;
    }

    /**
     * Expects name_index, so "A_1" checks entry A at index 1; any other count of
     * underscore-separated parts or a non-numeric index gives false.
     */
    public boolean isAb(String abn) {
        if (TextUtils.isEmpty(abn)) return false;
        String[] abns = abn.split("_");
        if (abns.length != 2) return false;
        try {
            int abi = Integer.parseInt(abns[1]);
            return isAbEnabled(abns[0], abi);
        } catch (Exception e) {
            AbLog.error(TAG, "isAb: " + e.getMessage());
        }
        return false;
    }

    /**
     * An unknown name or an unusable index gives false. Querying an unselected entry marks the
     * index in checked, which later blocks a server branch for it, and selects the index if it
     * equals defaultAbn. For A (usable 0b11, nothing selected), asking 1 sets checked to 0b10 and
     * returns false; asking 0 then selects 0 and returns true.
     */
    public boolean isAbEnabled(String name, int abn) {
        AbEntry abEntry = abs.get(name);
        if (abEntry == null) return false;

        int bitFlag = 1 << abn;
        if ((abEntry.usable & bitFlag) == 0)
            return false;

        synchronized (abEntry) {
            if (abEntry.selected == -1) {
                abEntry.checked = abEntry.checked | bitFlag;

                if (abEntry.defaultAbn == abn) {
                    abEntry.selected = abn;
                    return true;
                }
                return false;
            }

            return abEntry.selected == abn;
        }
    }

    /**
     * Holds the usable mask, the selected index (-1 for none), the mask of indices queried while
     * unselected, and the fallback index.
     */
    public static final class AbEntry {
        final String name;
        final int usable;
        int selected;
        int checked;
        final int defaultAbn;

        public AbEntry(String name, int usable, int selected, int checked, int defaultAbn) {
            this.name = name;
            this.usable = usable;
            this.selected = selected;
            this.checked = checked;
            this.defaultAbn = defaultAbn;
        }

        @Override
        public String toString() {
            return "Ab{" +
                    "name='" + name + '\'' +
                    ", usable=" + usable +
                    ", selected=" + selected +
                    ", checked=" + checked +
                    ", defaultAbn=" + defaultAbn +
                    '}';
        }
    }

    /**
     * One server-assigned branch, read by Gson from the JSON fields key and value, and also
     * passable through a Parcel.
     */
    public static final class AbBranch implements Parcelable {
        @SerializedName("key")
        final String name;
        @SerializedName("value")
        final int abIndex;

        public AbBranch(Parcel in) {
            name = in.readString();
            abIndex = in.readInt();
        }

        public static final Creator<AbBranch> CREATOR = new Creator<AbBranch>() {
            @Override
            public AbBranch createFromParcel(Parcel in) {
                return new AbBranch(in);
            }

            @Override
            public AbBranch[] newArray(int size) {
                return new AbBranch[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Writes in the same order the Parcel constructor reads.
            parcel.writeString(name);
            parcel.writeInt(abIndex);
        }

        @Override
        public String toString() {
            return "AbBranch{" +
                    "name='" + name + '\'' +
                    ", abn=" + abIndex +
                    '}';
        }
    }
}
