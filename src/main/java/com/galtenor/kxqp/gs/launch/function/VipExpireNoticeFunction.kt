package com.galtenor.kxqp.gs.launch.function

import android.content.Context
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.VipUtil
import com.galtenor.kxqp.util.PrefsHelper
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.functions.Function

/**
 * 启动游戏前的 VIP 到期提醒：剩余 1-3 天或已到期(4)时，每个级别只提醒一次，弹窗关闭后继续启动
 */
class VipExpireNoticeFunction : Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    override fun apply(t: Interceptor2.Request2): ObservableSource<Interceptor2.Request2> {
        return ObservableSource { observer: Observer<in Interceptor2.Request2> -> checkVipExpire(t, observer) }
    }

    private fun checkVipExpire(t: Interceptor2.Request2, observer: Observer<in Interceptor2.Request2>) {
        val activity = t.activity()
        if (activity == null || activity.isFinishing) {
            observer.onNext(t)
            return
        }
        // The tier is the one the user center shows (uid + "DUE_321_TIME"); the dialog records the
        // shown tier under "HASEXPIRATION" + uid, so each tier is shown once.
        val prefs = activity.getSharedPreferences("USERINFO", Context.MODE_PRIVATE or 0x0004)
        val uid = PrefsHelper.getInstance().getUserId(activity)
        val dueTime = prefs.getInt(uid + "DUE_321_TIME", 0)
        if (dueTime in 1..4 && prefs.getInt("HASEXPIRATION$uid", 0) != dueTime) {
            // This stage runs on the io thread; the dialog is shown on the main thread.
            ThreadPool.mainThread { VipUtil.showLastTimeTips(activity, dueTime) { observer.onNext(t) } }
        } else {
            observer.onNext(t)
        }
    }
}
