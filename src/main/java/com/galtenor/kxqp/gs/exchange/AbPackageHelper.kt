package com.galtenor.kxqp.gs.exchange

import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo
import com.galtenor.kxqp.gs.ui.abtestap.ui.AbTestLauncher
import com.galtenor.kxqp.repository.AppRepository
import com.zero.support.core.AppContext

/**
 * Package steps of the A/B home.
 */
object AbPackageHelper {

    /**
     * A game finished installing: it moves to the front of the A/B game order and is selected, as
     * the home's download receiver does for a finished download (ApkDownloadCompleteReceiver).
     */
    @JvmStatic
    fun onInstalled(pkg: String?) {
        if (pkg.isNullOrEmpty() || !AbTestLauncher.isEnabled()) return
        val app = AppRepository.getInstance(AppContext.getContext()).getAppByPackage(pkg) ?: return
        GameOrderRepo.instance.promoteGame(app)
    }
}
