/*
 * Holds back a game launch when the app's stored extra data has a piracyController JSON config,
 * showing a dialog whose buttons decide whether the request moves on. apply returns an
 * ObservableSource whose subscribe looks up the extra and parses it. It then either posts the
 * dialog to the UI thread or calls onNext at once. Type 2 offers continue or open browser, type 3
 * offers only a back button that completes the observer, and other accepted types offer a confirm
 * button that continues. A parse failure is logged, and the launch proceeds.
 */
package com.galtenor.kxqp.gs.launch.function

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.bean.AppExtraBean
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2
import com.galtenor.kxqp.repository.AppRepository
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.functions.Function
import org.json.JSONObject

/**
 * 防盗版逻辑
 * 启动游戏时根据 extra 中的防盗版配置弹窗拦截
 */
class PiracyControlFunction : Function<Request2, ObservableSource<Request2>> {
    override fun apply(request: Request2): ObservableSource<Request2> {
        return object : ObservableSource<Request2> {
            override fun subscribe(observer: Observer<in Request2>) {
                // The extra always comes from the repository here, never from request.appExtra.
                var appExtra: AppExtraBean? = null
                val pkg = request.appInfo?.appPackageName
                if (!pkg.isNullOrEmpty()) {
                    appExtra = AppRepository.getInstance(request.activity).getAppExtra(pkg)
                }
                // Stays true unless a dialog is posted; in that case the dialog's buttons drive
                // the observer.
                var next = true
                if (appExtra != null && !TextUtils.isEmpty(appExtra.piracyController)) {
                    try {
                        val jsonObject = JSONObject(appExtra.piracyController)
                        // optString gives "" and optInt gives 0 for missing keys, so a config
                        // without "type" never shows a dialog.
                        val dialogContent = jsonObject.optString("dialogContent")
                        val dialogTitle = jsonObject.optString("dialogTitle")
                        val iType = jsonObject.optInt("type")
                        val data = jsonObject.optJSONObject("data")
                        // For example, type 4 or an empty dialogContent skips the dialog and
                        // continues the launch.
                        if (!TextUtils.isEmpty(dialogContent) && (iType == 1 || iType == 2 || iType == 3)) {
                            postPiracyDialog(
                                request.activity as FragmentActivity,
                                dialogContent,
                                if (TextUtils.isEmpty(dialogTitle)) {
                                    request.activity.getString(R.string.piracy_tips)
                                } else {
                                    dialogTitle
                                },
                                iType,
                                data,
                                observer,
                                request
                            )
                            // Set only after the dialog is posted without an exception; if the
                            // activity cast throws first, next stays true and the launch
                            // continues.
                            next = false
                        }
                    } catch (e: Exception) {
                        Log.e("PiracyControlFun", "PiracyControllerFunction/ex= ${e.message}")
                        e.printStackTrace()
                    }
                }
                if (next) {
                    observer.onNext(request)
                }
            }
        }
    }

    private fun postPiracyDialog(
        activity: FragmentActivity,
        dialogContent: String,
        dialogTitle: String,
        type: Int,
        data: JSONObject?,
        observer: Observer<in Request2>,
        request: Request2
    ) {
        // subscribe may run on any thread, but the dialog has to be built and shown on the UI
        // thread.
        activity.runOnUiThread {
            buildPiracyDialog(
                dialogTitle,
                dialogContent,
                request,
                type,
                activity,
                observer,
                data,
                this
            )
        }
    }

    /**
     * Wraps the view intent in a chooser, so the user picks which app opens the URL.
     */
    private fun openUrl(activity: FragmentActivity, url: String) {
        activity.startActivity(
            Intent.createChooser(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                ), activity.getString(R.string.jump_to_browser)
            )
        )
    }

    companion object {
        /**
         * Lives in the companion, so it takes the controller to reach the private openUrl.
         * "__NAME__" in the content is replaced by the app name, case-sensitively. Type 1 uses the
         * else branch.
         */
        private fun buildPiracyDialog(
            dialogTitle: String,
            dialogContent: String,
            request: Request2,
            type: Int,
            activity: FragmentActivity,
            observer: Observer<in Request2>,
            data: JSONObject?,
            controller: PiracyControlFunction
        ) {
            val builder = ContainerDialog.Builder()
                .setTitle(dialogTitle)
                .setHtmlMessage(
                    dialogContent.replace("__NAME__", request.appInfo!!.appName, false)
                )
            when (type) {
                2 -> {
                    builder.setLeftText(activity.getString(R.string.continue_startup))
                        .setLeftClickListener {
                            dismissAndContinue(observer, request, it)
                        }
                        .setRightText(activity.getString(R.string.jump_to_browser))
                        .setRightClickListener {
                            // The browser button neither passes the request on nor completes the
                            // observer.
                            openBrowserFromDialog(data, controller, activity, it)
                        }
                }
                3 -> {
                    builder.setRightText(activity.getString(R.string.return_back))
                        .setRightClickListener {
                            completeObserver(observer, it)
                        }
                }
                else -> {
                    builder.setRightText(activity.getString(R.string.dialog_sure))
                        .setRightClickListener {
                            dismissAndProceed(observer, request, it)
                        }
                }
            }
            builder.build().show(activity.supportFragmentManager, "PiracyControlFun")
        }

        private fun openBrowserFromDialog(
            data: JSONObject?,
            controller: PiracyControlFunction,
            activity: FragmentActivity,
            it: DialogFragment
        ) {
            it.dismissAllowingStateLoss()
            run {
                // A missing data object or url key gives an empty string and takes the fallback
                // path.
                val url = data?.optString("url") ?: ""
                if (!TextUtils.isEmpty(url)) {
                    controller.openUrl(activity, url)
                } else {
                    val baseDefaultUrl = "https://www.baidu.com"
                    val browerIntent = Intent(Intent.ACTION_VIEW, Uri.parse(baseDefaultUrl))
                    // Resolves which app handles the fallback address by default; when the
                    // resolver is the "android" system package, the stock browser package name is
                    // tried instead.
                    val info = browerIntent.resolveActivityInfo(
                        activity.packageManager,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                    if (info != null && !TextUtils.isEmpty(info.packageName)) {
                        val packageName =
                            if ("android" == info.packageName) "com.android.browser" else info.packageName
                        val resolveIntentForActivity =
                            activity.packageManager.getLaunchIntentForPackage(packageName)
                        // Prefers launching the browser app's own start screen; a missing launch
                        // intent or any thrown error opens the fallback address through the
                        // chooser.
                        try {
                            if (resolveIntentForActivity != null) {
                                activity.startActivity(resolveIntentForActivity)
                            } else {
                                controller.openUrl(activity, baseDefaultUrl)
                            }
                        } catch (e: Throwable) {
                            controller.openUrl(activity, baseDefaultUrl)
                        }
                    } else {
                        controller.openUrl(activity, baseDefaultUrl)
                    }
                }
            }
        }

        /**
         * Back button for type 3: the observer completes without ever receiving the request.
         */
        private fun completeObserver(
            observer: Observer<in Request2>,
            it: DialogFragment
        ) {
            it.dismissAllowingStateLoss()
            observer.onComplete()
        }

        /**
         * Confirm button for the default types; it passes the request on.
         */
        private fun dismissAndProceed(
            observer: Observer<in Request2>,
            request: Request2,
            it: DialogFragment
        ) {
            it.dismissAllowingStateLoss()
            observer.onNext(request)
        }

        /**
         * Same steps as dismissAndProceed; used by the continue button in type 2.
         */
        private fun dismissAndContinue(
            observer: Observer<in Request2>,
            request: Request2,
            it: DialogFragment
        ) {
            it.dismissAllowingStateLoss()
            observer.onNext(request)
        }
    }
}
