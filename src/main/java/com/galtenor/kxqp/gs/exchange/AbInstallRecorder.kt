package com.galtenor.kxqp.gs.exchange

import com.galtenor.kxqp.repository.AppRepository
import com.zero.support.core.AppContext

/**
 * Records a game installed while the A/B home is shown: its install time in the app record, the
 * value the A/B game order and the install delegates keep (set only when none is recorded yet).
 */
object AbInstallRecorder {

    @JvmStatic
    fun record(pkg: String?) {
        if (pkg.isNullOrEmpty()) return
        val repository = AppRepository.getInstance(AppContext.getContext())
        val app = repository.getAppByPackage(pkg) ?: return
        app.setInstallTimeIfNoneBefore(System.currentTimeMillis() / 1000)
        repository.updateApp(app)
    }
}
