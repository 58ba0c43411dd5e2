/*
 * Decides after each game end whether to show a lucky-draw dialog. handle bumps a persisted
 * end-game counter, then checks the package, the counter and an A/B flag. If those pass, an IO
 * thread asks the server whether to show. A positive answer opens the dialog and its dismissal
 * passes the chain on. Each branch hands the chain on, either at once or after the dialog closes.
 */
package com.galtenor.kxqp.gs.ui.home.dailogaftergame

import android.content.DialogInterface
import android.util.Log
import com.mibelor.ab_builder.config.AbTestConfig
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.bean.ShowLuckyDrawBean
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.home.chain.InterceptorChain
import com.galtenor.kxqp.gs.util.DialogUtil
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.PluginUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import com.zero.support.core.api.ApiManager2

class SYLuckyDrawDialog : FlexRequestInterceptorNode() {

    override fun handle(
        chain: InterceptorChain<DialogRequest>,
        request: DialogRequest
    ) {
        // The count is read before it is incremented, so decisions use the previous total: a
        // stored 2 means this is the third game end, which qualifies, and 3 is written back.
        val endGameTimes = SharedPrefsHelper.open(request.activity, "sp_config")
            .getInt("end_game_times_total", 0)
        Log.d(
            "SYLuckyDrawDialog",
            "interceptInternal:endGameTimes=$endGameTimes,pkg=${request.lastRunApp} "
        )
        // The increment happens on every game end, whether or not anything is shown afterwards.
        SharedPrefsHelper.open(request.activity, "sp_config")
            .putInt("end_game_times_total", endGameTimes + 1)
        // When the repository returns null for the package, the draw is skipped and the chain
        // moves on.
        val appInfo = AppRepository.getInstance(request.activity)
            .getAppByPackage(request.lastRunApp)
        if (shouldShowLuckyDraw(endGameTimes, request.lastRunApp) && appInfo != null) {
            if (AbTestConfig.isLuckyDrawHidden()) {
                //不显示
                passOn()
            } else {
                // The server call blocks for its result, so it runs on the IO pool; this node is
                // passed in so the later callbacks can call passOn on it.
                ThreadPool.io { requestLuckyDraw(request, appInfo, this) }
            }
        } else {
            passOn()
        }
    }

    private fun requestLuckyDraw(
        request: DialogRequest,
        appInfo: GaltenorAppInfo,
        dialog: SYLuckyDrawDialog,
    ) {
        val luckyDrawResponse =
            ApiManager2.create(ServerApi::class.java)
                .checkGroupCode(
                    ShowLuckyDrawBean.getRequestBody(
                        "end_game",
                        request.lastRunApp
                    )
                )
                .future
                .value
        Log.d(
            "SYLuckyDrawDialog",
            "interceptInternal:luckyDrawResponse=$luckyDrawResponse"
        )
        if (luckyDrawResponse.data != null
            && luckyDrawResponse.data.isShow()
        ) {
            val appExtra =
                AppRepository.getInstance(request.activity)
                    .getAppExtra(appInfo.appPackageName)
            // Prefers the apk name stored in the app extra and falls back to the app's own name
            // when StringUtils.isEmpty reports the stored name empty.
            val appName: String? = if (StringUtils.isEmpty(appExtra?.getApkname())) {
                appInfo.appName
            } else {
                appExtra?.getApkname()
            }
            DialogUtil.showLuckyDrawDialog(
                request.activity,
                request.activity.supportFragmentManager,
                luckyDrawResponse.data.miniProgramConfig, appName, appInfo.appPackageName
            ) { dialogInterface: DialogInterface? ->
                onDialogDismissed(dialog, dialogInterface)
            }
        } else {
            LogUtil2.e(
                "SYLuckyDrawDialog",
                "interceptInternal: luckyDrawResponse =$luckyDrawResponse"
            )
            // Null data or isShow false still passes the chain on, so the dialogs after this node
            // still get their turn.
            dialog.passOn()
        }
    }

    private fun onDialogDismissed(dialog: SYLuckyDrawDialog, it: DialogInterface?) {
        dialog.passOn()
    }

    /**
     * A stored count of 10 or more never matches again, so the draw can appear at most four times
     * for one counter.
     */
    private fun shouldShowLuckyDraw(endGameTimes: Int, lastRunApp: String): Boolean {
        // 排除插件和网页游戏，仅在第1、3、5、10次结束游戏时显示
        return !PluginUtil.isRegisteredPlugin(
            lastRunApp
        )
            && !PluginUtil.isWebPackage(lastRunApp)
            && (endGameTimes == 0 || endGameTimes == 2 || endGameTimes == 4 ||
                endGameTimes == 9)
    }

    override fun getName(): String {
        return NAME
    }

    companion object {

        private const val NAME = "SYLuckyDrawDialog"

    }

}
