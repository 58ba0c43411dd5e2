/*
 * Holds a promotion slot parsed from JSON by Gson and turns a click on it into navigation plus an
 * analytics event. onClickResourcePosition picks a route by itemType: a web page, a WeChat jump
 * whose config is fetched from the server, or a community detail page, each driven by itemValue.
 * After routing it builds a BiEventContent from the same fields and reports it, even when itemType
 * matches no route. The WeChat route runs its request in an IO coroutine and returns to the main
 * thread only to jump or show a toast.
 */
package com.galtenor.kxqp.gs.bean

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.bytedancebi.bean.PageDes
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.community.helper.CommunityWebHelper
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.publicnumber.WeixinJumper
import com.galtenor.kxqp.util.PopupHelper
import com.google.gson.annotations.SerializedName
import com.zero.support.core.api.ApiManager2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class ResourcePosition(
    @SerializedName("copy")
    var copy: String,  /// 文案
    @SerializedName("tag")
    var tag: String,  /// 标题
    @SerializedName("itemType")
    var itemType: Int,  ///跳转类型：1:跳H5,2:微信建群,3:跳转op详情页
    @SerializedName("itemValue")
    var itemValue: String,

    ) {
    /**
     * These values are matched against itemType in onClickResourcePosition; getContentEvent
     * compares against the same numbers written as literals.
     */
    companion object {
        const val TYPE_H5 = 1 // 跳转类型：1:跳H5,2:微信建群,3:跳转op详情页
        const val TYPE_WX = 2
        const val TYPE_OP_PAGE = 3
    }

    fun onClickResourcePosition(
        context: FragmentActivity, page: PageDes,
        appInfo: GaltenorAppInfo
    ) {
        when (itemType) {
            TYPE_H5 -> {
                toH5(context, page)
            }

            TYPE_WX -> {
                toWx(context, page, appInfo)
            }

            TYPE_OP_PAGE -> {
                toDetail(context, page)
            }
        }
        // The report is sent as soon as routing starts; on the WeChat route the request is still
        // running, so the event does not show whether the jump happened.
        BiUploadHelper.getInstance().reportContent(
            getContentEvent(
                page,
                appInfo
            )
        )
    }


    /**
     * Copies the page areas and this slot's fields into a report event. button_name is set only
     * for types 1, 2 and 3, and mini_program_page only for type 2; for example, itemType 2 gives
     * "跳转小程序" with the QR page name, while itemType 5 leaves both unset.
     */
    fun getContentEvent(page: PageDes, appInfo: GaltenorAppInfo): BiEventContent {
        val content = BiEventContent()
        content.current_page = page.firstPage
        content.expose_banner_area = page.secondArea
        content.content_type = "融合产品推广位"
        if (itemType == 1) {
            content.button_name = "跳转H5页"
        } else if (itemType == 2) {
            content.button_name = "跳转小程序"
            content.mini_program_page = "小程序加企微二维码页面"
        } else if (itemType == 3) {
            content.button_name = "跳转op详情页"
        }
        content.game_packagename = appInfo.appPackageName
        content.set__items("game", appInfo.appPackageName)
        content.link_address = itemValue
        content.link_name = copy
        return content
    }

    fun toH5(context: Context, page: PageDes) {
        CommonWebViewActivity.startActivity(context, itemValue)
    }

    /**
     * Posts itemValue to the server to get a WeChat config, then jumps with that config.
     */
    fun toWx(context: FragmentActivity, page: PageDes, appInfo: GaltenorAppInfo) {
        if (context.isDestroyed || context!!.isDestroyed) {
            return
        }
        // This scope is not bound to the activity's lifecycle, so each main-thread block below
        // checks isFinishing and isDestroyed again before it touches the activity.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 在IO线程中执行网络请求
                val respData = withContext(Dispatchers.IO) {
                    val call = ApiManager2.create(ServerApi::class.java)
                        .getWxGuideConfig(NewWxConfig.getRequestBody(itemValue))
                        .sync()
                    // The blocking execute runs on the IO dispatcher. A null or unsuccessful
                    // response becomes null, and the jump is then skipped with no toast.
                    val resp = call.execute()

                    // 在IO线程中处理数据
                    if (resp != null && resp.isSuccess) {
                        resp.data.findNewWxConfig(itemValue)
                    } else {
                        null
                    }
                }

                // 切换到主线程更新UI
                withContext(Dispatchers.Main) {
                    if (!context.isFinishing && !context.isDestroyed && respData != null) {
                        // A missing gameId is sent as 0.
                        var gameId = if (appInfo.gameId == null) {
                            0
                        } else {
                            appInfo.gameId.toInt()
                        }
                        // Tracking params are added to respData before jumpWithConfig, which
                        // receives that same object.
                        PopupHelper.appendTrackParams(respData, gameId, appInfo.appPackageName,-1)
                        WeixinJumper.jumpWithConfig(
                            context,
                            respData.appid,
                            PopupHelper.appendCommonParams(context,respData.deeplink),
                            respData,
                            PopupHelper.PopupInfo()
                        )
                    }
                }
            } catch (e: Exception) {

                // Any exception from the request, the parsing or the jump ends here. The busy
                // toast appears only while the activity is still alive.
                withContext(Dispatchers.Main) {
                    if (!context.isFinishing && !context.isDestroyed) {
                        ToastUtil.showToast(context, context.getString(com.mibelor.ggspace.main.R.string.server_busy))
                    }
                }
            }
        }
    }

    /**
     * Opens itemValue as a community page URL; the page argument is not used.
     */
    fun toDetail(context: Context, page: PageDes) {
        CommunityWebHelper.openUrl(context, itemValue)
    }

}
