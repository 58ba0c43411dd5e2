/*
 * Carries what one after-game dialog chain run needs: an activity with its ViewSwitcher, launch
 * and current times, the last run package, an Rx bus and a disposable holder. Callers build it
 * with chained with-methods that each set one field and return the same instance. A single
 * DialogResponse is created with the request.
 */
package com.galtenor.kxqp.gs.ui.home.dailogaftergame

import androidx.fragment.app.FragmentActivity
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.galtenor.kxqp.gs.util.ViewSwitcher
import io.reactivex.disposables.CompositeDisposable
import kotlin.properties.Delegates

class DialogRequest {

    /**
     * Delegates.notNull makes reading viewSwitcher, activity or appLaunchTime before withActivity
     * or withAppLaunchTime throw IllegalStateException; toString reads all three, so it needs them
     * set as well.
     */
    var viewSwitcher: ViewSwitcher by Delegates.notNull()
        private set

    var activity: FragmentActivity by Delegates.notNull()
        private set

    var appLaunchTime: Long by Delegates.notNull()
        private set

    val response: DialogResponse = DialogResponse()

    /**
     * Defaults to the moment the request object is constructed unless withCurrentTime replaces it.
     */
    var currentTime: Long = System.currentTimeMillis()
        private set

    private var viewTrackerRxBus: ViewTrackerRxBus? = null
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Stays empty until withLastRunApp is called; the lucky-draw node uses it as the package to
     * look up and count.
     */
    var lastRunApp: String = ""
        private set

    fun withActivity(activity: FragmentActivity): DialogRequest {
        this.activity = activity
        // Sets the activity and its ViewSwitcher together, so one call makes both readable.
        this.viewSwitcher = ViewSwitcher.getInstance(activity)
        return this
    }

    fun withCurrentTime(time: Long): DialogRequest {
        this.currentTime = time
        return this
    }

    fun withAppLaunchTime(time: Long): DialogRequest {
        this.appLaunchTime = time
        return this
    }

    fun withLastRunApp(pkg: String): DialogRequest {
        this.lastRunApp = pkg
        return this
    }

    fun withViewTrackerRxBus(viewTrackerRxBus: ViewTrackerRxBus): DialogRequest {
        this.viewTrackerRxBus = viewTrackerRxBus
        return this
    }

    fun withCompositeDisposable(compositeDisposable: CompositeDisposable): DialogRequest {
        this.compositeDisposable = compositeDisposable
        return this
    }

    override fun toString(): String {
        return "DialogRequest(viewSwitcher=$viewSwitcher, activity=$activity, appLaunchTime=$appLaunchTime, response=$response, currentTime=$currentTime, viewTrackerRxBus=$viewTrackerRxBus, compositeDisposable=$compositeDisposable, lastRunApp='$lastRunApp')"
    }


}
