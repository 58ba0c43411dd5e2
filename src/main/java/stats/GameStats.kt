package stats

import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.repository.AppRepository
import com.zero.support.core.AppContext

/**
 * The launch statistics of the games in the space: the launch counts PlatSdk keeps per package in
 * "sp_start_count".
 */
object GameStats {

    /**
     * Counts of packages that are no longer an app of the space are dropped.
     */
    @JvmStatic
    fun refresh() {
        val context = AppContext.getContext()
        val counts = SharedPrefsHelper.open(context, "sp_start_count")
        val repository = AppRepository.getInstance(context)
        for (pkg in counts.all.keys) {
            if (repository.getAppByPackage(pkg) == null) {
                counts.remove(pkg)
            }
        }
    }
}
