/*
 * Requests a daily sign-in reward and shows it as a toast or as a dialog bound to one activity.
 * requestExp builds today's date key, calls the sign-in source on the IO dispatcher, stores the
 * date on an accepted response and hands the reward to showTip. showTip holds a dialog reward back
 * in pendingExp while the activity is not resumed. The lifecycle observer keeps isResumed in step
 * with the activity.
 */
package com.galtenor.kxqp.community.helper

import android.content.Context
import android.util.Log
import androidx.core.app.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.mibelor.ab_builder.config.AbTestConfig
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.PlanetSignInExp
import com.galtenor.kxqp.community.widgets.dialog.PlanetSignInDialog
import com.galtenor.kxqp.gs.util.TimeUtil
import com.zero.support.core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale

class PlanetSignInHelper(private val activity: ComponentActivity) : LifecycleEventObserver {
    
    companion object {
        /**
         * Kept in the companion so it outlives a single helper. requestExp shows it when today is
         * already recorded, and a code 100 response returns it.
         */
        private var pendingExp: PlanetSignInExp? = null
        
        private suspend fun loadTodayKey(context: Context) = withContext(Dispatchers.IO) {
            val key = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                .format(TimeUtil.getCurrentTime(context))
            // Null only when the user is logged in and the stored sign-in date equals today's
            // yyyyMMdd key. A logged-out user always gets the key and so always triggers a
            // request.
            if (UserPreferenceHelper.isLoggedIn() && key == PlanetSignInHelper2.getSignInDate(context)) null else key
        }
    }
    
    private var isResumed = false
    private var tipDialog: PlanetSignInDialog? = null
    private var loginRequired = false
    
    init {
        activity.lifecycle.addObserver(this)
    }
    
    fun requestExp() {
        AbTestConfig.load()

        // Once a login-only dialog has been shown, requests stop here until the user is logged in.
        if (loginRequired && !UserPreferenceHelper.isLoggedIn()) {
        return
        }
        GlobalScope.launch(Dispatchers.Main) {
        val context = activity.applicationContext
        // A null key means today's sign-in is already stored, so only a held-back reward is shown.
        // showTip(null) just closes an open dialog.
        val key = loadTodayKey(context) ?: return@launch showTip(pendingExp)
            val exp = withContext(Dispatchers.IO) {
            val response = CommunitySource.signInPlanet(context)
                when {
                response == null -> null
                    // Codes 1 and 100 both record today's date. Code 1 shows the returned data and
                    // code 100 reuses pendingExp. A null response or any other code closes the
                    // dialog through showTip(null).
                    response.code == 1 -> {
                PlanetSignInHelper2.saveSignInDate(context, key)
                    response.data
            }
                response.code == 100 -> {
                        PlanetSignInHelper2.saveSignInDate(context, key)
                        pendingExp
                    }
                    else -> null
                }
            }
            showTip(exp)
        }
    }
    
    private fun showTip(exp: PlanetSignInExp?) {
        if (exp == null) {
            tipDialog?.takeIf { it.isShowing }?.dismiss()
            return
        }
        // Rewards without prizes get no dialog, only a toast of the title and exp.
        if (exp.prizes.isNullOrEmpty()) {

            tipDialog?.takeIf { it.isShowing }?.dismiss()
            PlanetSignInHelper2.showExpToastText(AppContext.getApplication(), exp.title, exp.exp)
            return
        }
        // 这是需要登录才显示的弹窗，且已经登录后，则重新请求下数据
        if (exp.login && UserPreferenceHelper.isLoggedIn()) {
            // pendingExp is cleared first so that the repeated request cannot show this reward
            // again if today turns out to be already recorded.
            pendingExp = null
            requestExp()
            return
        }
        Log.e("PlanetSignInHelper", "showTip: $isResumed")

        // Nothing is shown while paused or stopped. The reward waits in pendingExp until a later
        // showTip call, because ON_RESUME only sets the flag and does not redisplay it.
        if (!isResumed) {
            pendingExp = exp
            return
        }
        tipDialog?.takeIf { it.isShowing }?.dismiss()
        tipDialog = PlanetSignInDialog(activity).apply {
            signInData = exp
            show()
        }
        if (exp.login) {
            loginRequired = true
        }
        pendingExp = null
    }
    
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> isResumed = true
            Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY -> isResumed = false
            else -> {}
        }
    }
}
