/*
 * Turns a launch request into an Observable step that may show a saved tip dialog for the
 * request's package before passing the request on. checkHanHuaTip reads a JSON map from package
 * name to HanHuaInfo out of the sp_config prefs. If the package has an entry shown fewer than
 * three times, it raises that entry's count, saves the whole map back, and emits the request only
 * from the dialog's callback. In every other case it emits the request at once. The count is saved
 * before the dialog appears, so a dialog that never calls back still uses up one of the three
 * shows.
 */
package com.galtenor.kxqp.gs.launch.function

import android.content.DialogInterface
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.gs.bean.HanHuaInfo
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2
import com.galtenor.kxqp.gs.util.DialogUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.google.gson.reflect.TypeToken
import com.zero.support.core.AppContext
import com.zero.support.core.api.ApiManager2
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.functions.Function
import java.util.HashMap

/**
 * 启动前按包名显示已保存的提示弹窗，每个包最多显示三次
 */
class HanHuaTipFunction : Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    override fun apply(t: Interceptor2.Request2): ObservableSource<Interceptor2.Request2> {
        return createTipSource(t)
    }

    /**
     * Each subscription runs checkHanHuaTip again, so the prefs are read fresh every time and each
     * subscriber can raise the count once.
     */
    fun createTipSource(t: Interceptor2.Request2): ObservableSource<Interceptor2.Request2> {
        val observableSource =
            ObservableSource { observable: Observer<in Interceptor2.Request2> ->
                checkHanHuaTip(
                    t,
                    observable
                )
            }
        return observableSource
    }

    private fun checkHanHuaTip(t: Interceptor2.Request2, observable: Observer<in Interceptor2.Request2>) {
        val packageName = t.appInfo().appPackageName
        val spApi = SharedPrefsHelper.open(
            AppContext.getApplication(),
            "sp_config"
        )
        val value =
            spApi.getString("sp_key_show_han_hua_tip", "")
        // Starts empty, so a missing or blank prefs value means that no package has a tip.
        var hanHuaInfoMap: MutableMap<String, HanHuaInfo> = HashMap()
        if (!TextUtils.isEmpty(value)) {
            // Stored JSON that cannot be parsed is logged and replaced by an empty map, so the
            // launch goes on without a tip instead of failing.
            try {
                hanHuaInfoMap = ApiManager2.gson.fromJson(
                    value,
                    object : TypeToken<HashMap<String, HanHuaInfo>>() {}.type
                )
            } catch (e: Exception) {
                e.printStackTrace()
                hanHuaInfoMap = HashMap()
            }
        }
        if (hanHuaInfoMap[packageName] == null) {
            observable.onNext(t)
        } else {
            val hanHuaInfo = hanHuaInfoMap[packageName]
            // Example: a showTime of 2 passes this check, becomes 3 and is saved, and the next
            // launch sees 3 and goes straight to onNext.
            if (hanHuaInfo != null && hanHuaInfo.showTime < 3) {
                ++hanHuaInfo.showTime
                // Writes back the entire map, so the entries of other packages are kept as they
                // were read.
                SharedPrefsHelper.open(AppContext.getApplication(), "sp_config").putString3(
                    "sp_key_show_han_hua_tip",
                    ApiManager2.gson.toJson(hanHuaInfoMap)
                )
                val activity = t.activity()
                // The safe cast gives null when the activity is not a FragmentActivity, and the
                // launch continues only when DialogUtil invokes this callback.
                DialogUtil.showDialog(activity as? FragmentActivity, t.appInfo(), hanHuaInfo.title, hanHuaInfo.content) { dialog: DialogInterface? ->
                    onTipDismissed(observable, t, dialog)
                }
            } else {
                observable.onNext(t)
            }
        }
    }

    /**
     * Ignores the dialog and passes the unchanged request downstream.
     */
    private fun onTipDismissed(
        observable: Observer<in Interceptor2.Request2>,
        t: Interceptor2.Request2,
        dialog: DialogInterface?
    ) {
        observable.onNext(t)
    }
}
