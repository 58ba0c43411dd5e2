package accelerate

import android.content.Context
import android.content.SharedPreferences
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.gs.ui.accelerate.featwatchvideo.AccDetailListBean
import com.mibelor.ggspace.main.R
import com.zero.support.core.AppContext
import com.zero.support.core.api.ApiManager2
import pair.StringPair
import io.github.prototypez.appjoint.AppJoint
import io.github.prototypez.service.adModule.IAdModule
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The acceleration time a user earns by watching reward videos inside a game
 * (PluginRewardVideoActivity).
 *
 * - The server's side comes from "acc/duration/detail" (ServerApi.getAccDurationDetail): when the
 *   earned time ends, and each grant with its date and length. [prepareReward] reads it; today's
 *   grants give [serverWatchCount] and, in order, [getHastenDuration].
 * - The device's side is [localWatchCount]: the rewards [recordReward] counted today.
 * Both counts start again each calendar day.
 */
object AccelerateManager {

    private const val PREFS = "acc_reward_video"
    private const val KEY_DAY = "day"
    private const val KEY_LOCAL_COUNT = "local_watch_count"
    private const val KEY_SERVER_GRANTS = "server_grants"
    private const val KEY_SPEED_END_TIME = "speed_end_time"

    private fun prefs(): SharedPreferences =
        AppContext.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /** The preferences of today; yesterday's counts are dropped on the first read of a new day. */
    @Synchronized
    private fun todayPrefs(): SharedPreferences {
        val prefs = prefs()
        val day = today()
        if (day != prefs.getString(KEY_DAY, null)) {
            prefs.edit().putString(KEY_DAY, day)
                .putInt(KEY_LOCAL_COUNT, 0)
                .remove(KEY_SERVER_GRANTS)
                .apply()
        }
        return prefs
    }

    /**
     * Reads the user's earned acceleration time from the server (blocking: call it off the main
     * thread). A failed request keeps what was read before.
     */
    @JvmStatic
    fun prepareReward() {
        val detail: AccDetailListBean = try {
            val response = ApiManager2.create(ServerApi::class.java).getAccDurationDetail().request().execute()
            if (response == null || !response.isSuccessful()) return
            response.data() ?: return
        } catch (e: Exception) {
            return
        }
        val day = today()
        // Today's grants in the server's order, each as minutes.
        val grants = detail.speedTimeTask.orEmpty()
            .filter { it.createdAt?.startsWith(day) == true }
            .map { toMinutes(it.timeNum, it.timeUnit) }
        todayPrefs().edit()
            .putLong(KEY_SPEED_END_TIME, detail.speedEndTime)
            .putString(KEY_SERVER_GRANTS, grants.joinToString(","))
            .apply()
    }

    /** Hours unless the unit says day, month or year (the duration detail list's reading). */
    private fun toMinutes(num: Int, unit: String?): Int = num * when (unit) {
        "day" -> 24 * 60
        "month" -> 30 * 24 * 60
        "year" -> 365 * 24 * 60
        else -> 60
    }

    private fun serverGrants(): List<Int> =
        todayPrefs().getString(KEY_SERVER_GRANTS, null)
            ?.split(',')?.mapNotNull { it.trim().toIntOrNull() } ?: emptyList()

    /** True when the earned acceleration time has ended (or none was ever earned). */
    @JvmStatic
    fun isAccTimeUseUp(): Boolean =
        prefs().getLong(KEY_SPEED_END_TIME, 0L) * 1000L <= System.currentTimeMillis()

    /** Acceleration is unlocked while earned acceleration time is left. */
    @JvmStatic
    fun isUnlocked(): Boolean = !isAccTimeUseUp()

    /**
     * Whether another reward video may be watched now: the ad layer's frequency control still
     * releases the in-app reward position (2).
     */
    @JvmStatic
    fun hasRemainingTimes(): Boolean =
        AppJoint.service(IAdModule::class.java)?.isAdReleased(AppContext.getApplication(), 2) == true

    /** The unlock tip is shown on the game's icon while acceleration is locked. */
    @JvmStatic
    fun shouldShowInfoPopup(): Boolean = !isUnlocked()

    /** Rewards counted on this device today. */
    @JvmStatic
    fun localWatchCount(): Int = todayPrefs().getInt(KEY_LOCAL_COUNT, 0)

    /** Grants the server listed for today at the last [prepareReward]. */
    @JvmStatic
    fun serverWatchCount(): Int = serverGrants().size

    /** Counts one more reward today (the server confirmed it). */
    @JvmStatic
    @Synchronized
    fun recordReward() {
        val prefs = todayPrefs()
        prefs.edit().putInt(KEY_LOCAL_COUNT, prefs.getInt(KEY_LOCAL_COUNT, 0) + 1).apply()
    }

    /**
     * Minutes of acceleration the watchCount-th video of today earned. When the server's list
     * does not hold that grant yet it is read again (blocking); 0 when it still lacks it.
     */
    @JvmStatic
    fun getHastenDuration(watchCount: Int): Int {
        if (watchCount <= 0) return 0
        if (serverGrants().size < watchCount) {
            prepareReward()
        }
        return serverGrants().getOrNull(watchCount - 1) ?: 0
    }

    /**
     * The two lines of the after-watch dialogs: how many videos were watched today, and until
     * when the acceleration lasts.
     */
    @JvmStatic
    fun getContent(watchCount: Int): StringPair {
        val context = AppContext.getApplication()
        val endTime = prefs().getLong(KEY_SPEED_END_TIME, 0L) * 1000L
        val until = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(endTime))
        return StringPair(
            context.getString(R.string.acc_reward_watched_title, watchCount),
            context.getString(R.string.acc_reward_valid_until, until)
        )
    }
}
