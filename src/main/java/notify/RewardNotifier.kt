package notify

import android.content.Context
import android.content.Intent

/**
 * Tells the app's own screens how many reward videos were watched today: an in-app broadcast
 * "<app package>.action.ACC_WATCH_COUNT" carrying "watch_count", limited to this package.
 */
class RewardNotifier private constructor() {

    fun notifyWatchCount(context: Context, watchCount: Int) {
        val intent = Intent(context.packageName + ACTION_SUFFIX)
            .setPackage(context.packageName)
            .putExtra(EXTRA_WATCH_COUNT, watchCount)
        context.sendBroadcast(intent)
    }

    companion object {
        const val ACTION_SUFFIX = ".action.ACC_WATCH_COUNT"
        const val EXTRA_WATCH_COUNT = "watch_count"

        @JvmStatic
        val instance = RewardNotifier()
    }
}
