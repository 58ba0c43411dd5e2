/*
 * A lifecycle observer that registers one local-broadcast receiver on ON_CREATE and removes it on
 * ON_DESTROY, setting DataInfo's main-UI flag to match each time. The receiver handles three
 * actions: it preloads a dialog image, starts a download from splash-ad details carried in the
 * intent, or shows the recommendation dialog. Showing the dialog reads the cached advertisement on
 * an IO thread and skips whitelisted packages. It then builds the dialog on the main thread, wires
 * its two click handlers and reports the display duration on dismiss. Both download paths turn the
 * ad bean into a GaltenorAppInfo with fromSubBean and hand it to VirtualDisplayInterceptor.
 */
package com.galtenor.kxqp.gs.ui.home.receiver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mibelor.bytedancebi.bean.PageDes
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.helper.ThirdLinkClickListenerHelper
import com.galtenor.kxqp.community.ui.AppDetailActivity
import com.galtenor.kxqp.gs.appstore.recommend.whitelist.WhitelistChecker
import com.galtenor.kxqp.gs.download.DisposableCallback
import com.galtenor.kxqp.gs.helper.SiyuHelper
import com.galtenor.kxqp.gs.launch.interceptor.VirtualDisplayInterceptor
import com.galtenor.kxqp.gs.lygames.AdPopupManager
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.combine_recomend.AdvertisementInMainDialog
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean
import com.galtenor.kxqp.gs.ui.home.helper.HomeBiHelper
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity
import com.galtenor.kxqp.info.DataInfo
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.task.share.CombineRecommendCache

/**
 * Describe 处理开屏广告、弹窗推荐等广播的帮助类
 */
class AdvertisementThingsReceiverHelper(
    private val activity: Activity,
    private val addDisposableListener: DisposableCallback
) :
    LifecycleEventObserver {

    private var fragment: Fragment? = null

    /**
     * Created on first access without synchronization. The same instance must be passed to both
     * registerReceiver and unregisterReceiver, or the unregister call would not match the
     * registration.
     */
    private val receiver: BroadcastReceiver by lazy(LazyThreadSafetyMode.NONE) {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    "action.preload.dialog.img" -> {
                        val img = intent.getStringExtra("img")
                        Log.d("AdvertisementReceiver", "onReceive: img = $img")
                        // A missing or blank URL skips the preload, so the loader never gets an
                        // empty request.
                        if (!img.isNullOrBlank()) {
                            ImageLoader.with(activity).load(img).priority(3).preload(500, 500)
                        }
                    }

                    "action.start.download.after.click.ad" -> {
                        Log.d("AdvertisementReceiver", "onReceive: ACTION_START_DOWNLOAD_AFTER_CLICK_AD")
                        // If the bundle or the parcelable bean is missing, onReceive returns
                        // silently and no download starts.
                        val bundle = intent.getBundleExtra("splash_ad_detail") ?: return
                        val detail = bundle.getParcelable<CombineRecommendBean.SubBean>("ad_detail") ?: return
                        val tempData = fromSubBean(detail)
                        // The same PageDes goes to both the app info and the interceptor, so the
                        // download and its tracking carry the same splash-page source.
                        val pageDes = PageDes().apply {
                            firstPage = "开屏页"
                            secondArea = "开屏页_任意区域"
                        }
                        tempData.exchangePageDes(pageDes, -1)
                        val interceptor = VirtualDisplayInterceptor()
                        interceptor.setPageDes(pageDes)
                        // Only this splash path sets a third-link download helper. The dialog
                        // path's interceptor has none.
                        interceptor.setDownloadHelper(ThirdLinkClickListenerHelper.getThirdLinkCallback(activity))
                        interceptor.startDownload(
                            activity,
                            tempData,
                            "fromSplashRecommend",
                            addDisposableListener
                        )
                    }

                    "action.show.ad.dialog.img" -> {
                        initCombineGameDialog()
                    }
                }
            }
        }
    }

    /**
     * requireActivity throws IllegalStateException if the fragment is not attached, so this
     * constructor must run after attachment.
     */
    constructor(fragment: Fragment, addDisposableListener: DisposableCallback) : this(fragment.requireActivity(), addDisposableListener) {
        this.fragment = fragment
    }

    private fun initCombineGameDialog() {
		Log.d("AdvertisementReceiver", "initCombineGameDialog: ")
		// The cache read and the whitelist check run off the main thread. The dialog is only
		// posted back to the main thread when a bean exists and its package is not whitelisted.
		ThreadPool.io {
            val bean = CombineRecommendCache.getInstance().getDialogAdvertisement(activity)
			Log.d("AdvertisementReceiver", "initCombineGameDialog: $bean")
            if (bean != null) {
				Log.d("AdvertisementReceiver", "initCombineGameDialog: alert.isShow = " + bean.isShow)
                if (!WhitelistChecker.isWhitelisted(activity, bean.packageName)) {
                    ThreadPool.mainThread {
                        showCombineDialog(bean)
                    }
                }
            }
        }
    }

    private fun showCombineDialog(bean: CombineRecommendBean.SubBean) {
        // The activity may finish between the broadcast and this main-thread callback. Returning
        // here avoids building a dialog on a dead window.
        if (ActivityUtils.isActivityFinished(activity)) {
            return
        }
        val advertisementDialog =
            AdvertisementInMainDialog(
                activity,
                R.style.pop_custom_dialog_theme,
                bean
            )
        bindDialogAction(advertisementDialog, bean)
        advertisementDialog.setAdClickListener {
            // A blank package name skips the detail page, but the dialog is still dismissed.
            if (!bean.packageName.isNullOrBlank()) {
                AppDetailActivity.start(activity, bean.packageName, "fromMainDialogRecommend")
            }
            advertisementDialog.dismiss()
        }
        //记录展示时间
        val startTime = System.currentTimeMillis()
        //上报曝光数，在弹窗消失时
        advertisementDialog.setOnDismissListener {
            // The duration runs from just before show() to dismiss. For example, a start at 1000
            // ms and a dismiss at 4500 ms report 3500 ms.
            HomeBiHelper.reportSplashAdDuration(bean, System.currentTimeMillis() - startTime)
            AdPopupManager.getInstance().notifyHide()
        }
        advertisementDialog.show()
        //广告展示完成
        AdPopupManager.getInstance().notifyShow()
        // Registered after show() so the popup manager can close this dialog. notifyHide
        // then runs through the dismiss listener, keeping it paired with notifyShow.
        AdPopupManager.getInstance().setDismissListener {
            advertisementDialog.dismiss()
        }
    }

    /**
     * 绑定 Dialog 点击事件
     */
	private fun bindDialogAction(advertisementDialog: AdvertisementInMainDialog, bean: CombineRecommendBean.SubBean) {
		// The second click notifies the popup manager of a close before it navigates. Navigation
		// goes to the Siyu page when any of the three Siyu fields is non-empty; otherwise it
		// routes by jumpType.
		advertisementDialog.setSecondAdClickListener {
			AdPopupManager.getInstance().notifyClose()
            //无思语配置时按 jumpType 跳转，否则拉起思语
            if (TextUtils.isEmpty(bean.wx_in_h5)
                && TextUtils.isEmpty(bean.wx_not_h5)
                && TextUtils.isEmpty(bean.sy_key)
            ) {
                val jumpType = bean.jumpType
                // jumpType 0 downloads, 1 opens the app detail page and 2 opens the web page. Any
                // other value navigates nowhere, but the reports and the dismiss below still run.
                when (jumpType) {
                    0 -> {
                        if (!bean.packageName.isNullOrBlank()) {
                            val pageDes = PageDes().apply {
                                firstPage = "开屏弹框"
                            }
                            val interceptor = VirtualDisplayInterceptor(
                            )
                            interceptor.setPageDes(pageDes)
                            val tempAppInfo = fromSubBean(bean)
                            tempAppInfo.exchangePageDes(pageDes, -1)
                            interceptor.startDownload(
                                activity,
                                tempAppInfo,
                                "fromMainDialogRecommend",
                                addDisposableListener
                            )
                        }
                    }

                    1 -> {
                        if (!bean.packageName.isNullOrBlank()) {
                            AppDetailActivity.start(
                                activity,
                                bean.packageName,
                                "fromMainDialogRecommend"
                            )
                        }
                    }

                    2 -> {
                        if (!bean.jumpUrl.isNullOrBlank()) {
                            WebNoVideoActivity.startActivity(
                                activity,
                                bean.jumpUrl
                            )
                        }
                    }
                }
            } else {
                SiyuHelper.openSiyuPage(activity, bean.wx_not_h5, bean.wx_in_h5, bean.sy_key)
            }
            // Exposure and click are reported together on this click, whichever branch ran above.
            HomeBiHelper.reportSplashAdExposure(bean)
            HomeBiHelper.reportSplashAdClick(bean)

			// Dismissing fires the dismiss listener set in showCombineDialog, which reports the
			// duration and calls notifyHide.
			advertisementDialog.dismiss()
		}
	}

    /**
     * Only create and destroy matter. If the observer is added after the owner is already created,
     * the lifecycle replays ON_CREATE, so registration still happens.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> registerReceiver()
            Lifecycle.Event.ON_DESTROY -> unregisterReceiver()
            else -> {}
        }
    }

    /**
     * 注册广播
     */
    private fun registerReceiver() {
        //预下载对话框图片：用于提高对话框图片显示的流畅度
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, IntentFilter().apply {
            addAction("action.preload.dialog.img")
            addAction("action.show.ad.dialog.img")
            addAction("action.start.download.after.click.ad")
        })
        // The flag stays true only while the receiver is registered; unregisterReceiver resets it.
        DataInfo.setMainUIRegister(true)
    }

    /**
     * 注销广播
     */
    private fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver)
        DataInfo.setMainUIRegister(false)
    }

    companion object {
        /**
         * 将实体类转换为数据类
         */
        @JvmStatic
        fun fromSubBean(detail: CombineRecommendBean.SubBean): GaltenorAppInfo {
            // Only the listed fields are copied; every other field keeps its GaltenorAppInfo
            // default.
            return GaltenorAppInfo().apply {
                // Values are assigned as they are, with no null checks or conversion. For example,
                // the bean's gms becomes lowGms.
                appPackageName = detail.packageName
                appName = detail.name
                iconPath = detail.icon
                lowGms = detail.gms
                size = detail.size
                apkFrom = detail.apkfrom
                minSdk = detail.minsdk
                buttonStatus = detail.buttonStatus
                buttonText = detail.buttonText
            }
        }
    }
}
