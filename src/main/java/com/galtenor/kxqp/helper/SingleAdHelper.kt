/*
 * Keeps at most one loaded ad per helper instance: each load goes through a fresh BannerAdManager
 * for the scene, and the result is published on two live-data streams. The helper observes the
 * lifecycle of the last activity passed to loadAd. Resume and stop toggle a flag, and destroy
 * releases the ad and unregisters. A ready view replaces the previous ad. A dismissal or a missing
 * view clears the current ad only when the callback's manager owns it; otherwise only that manager
 * is destroyed. The companion holds process-wide key and helper registries in concurrent maps.
 */
package com.galtenor.kxqp.helper

import android.content.Context
import android.util.Log
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.avds.CallBackForAdAction
import com.galtenor.kxqp.avds.NativeAvd
import com.galtenor.kxqp.avds.banner.BannerAdManager
import com.galtenor.kxqp.bean.Ad
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.gs.util.ConfigManager
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.info.DataInfo
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import device.DeviceChecker

/**
 * 该类保证ad单活，即同一时刻只会持有一个广告
 */
class SingleAdHelper @JvmOverloads constructor(private val scene: String, private val type: Int = 5) :
    LifecycleEventObserver {
    val zmAdLiveData: ZmLiveData<Ad> = ZmLiveData()
    /**
     * Every post to this stream is paired with the same value posted to zmAdLiveData, so both
     * carry the same ad or null.
     */
    private val _adLiveData: MutableLiveData<Ad> = MutableLiveData()
    val adLiveData: LiveData<Ad>
        get() = _adLiveData
    var ad: Ad? = null
        private set
    var dismissed = false
        private set
    private var resumed = false
    /**
     * Blocks overlapping loads; cleared when ads cannot be shown, when the manager returns nothing
     * or showAd throws, or on the first onHandle callback.
     */
    private var loading = false

    private var activity: ComponentActivity? = null

    /**
     * 对应bannerAdManager.showAdBottom
     */
    private var showAdBottom = true

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                resumed = true
            }

            Lifecycle.Event.ON_STOP -> {
                resumed = false
            }

            // The ad is released before unregistering, so a destroyed activity never leaves its ad
            // view held by this helper.
            Lifecycle.Event.ON_DESTROY -> {
                release()
                source.lifecycle.removeObserver(this@SingleAdHelper)
            }

            else -> {}
        }
    }

    fun loadAd(c: ComponentActivity?) {
        if (!DeviceChecker.isSupported()) {
            return
        }
        // The reset happens before the guards, so a call ignored because a load is running still
        // clears the dismissed flag.
        this.dismissed = false
        if (this.loading) return
        if (c == null) return

        this.loading = true
        // Only the latest activity is observed, so only its destroy event releases the ad.
        if (this.activity != c) {
            this.activity?.lifecycle?.removeObserver(this)
            this.activity = c

            c.lifecycle.addObserver(this)
        }

        val b1: Boolean = ConfigManager.getInstance().isEnabled(c)
        val canShowAd: Boolean = BannerAdManager.canShowAd(c, 5, b1)
        if (!canShowAd) {
            loading = false
            // Observers are told to drop the ad only if one was held; release then frees it.
            if (ad != null){
                _adLiveData.postValue(null)
                zmAdLiveData.postValue(null)
            }
            this.release()
            return
        }

        // A new manager is created on each call; the callbacks below decide whether it is
        // destroyed or kept inside an Ad.
        val adManager = BannerAdManager(scene)
        adManager.showAdBottom = showAdBottom
        adManager.loadAd(c, this.type, 5,object :BannerAdManager.CallBack{
            override fun call(v: NativeAvd?) {
                // A null result or an exception from showAd ends the load and destroys this
                // manager; success waits for onHandle.
                if (v != null){
                    try {
                        adManager.showAd()
                    } catch (e: Exception) {
                        Log.e("SingleAdHelper", "call: $e")
                        loading = false
                        adManager.destory()
                    }
                } else {
                    loading = false
                    adManager.destory()
                }
            }
        },object :CallBackForAdAction{
            override fun onAdDismiss(code: Int) {
                releaseIfCurrent(adManager)
                dismissed = true
            }

            override fun onHandle(type: Int, data: MutableMap<String, Any>?) {
                loading = false

                when(type){
                    // 1004：广告视图已就绪，随data返回
                    1004->{
                        val view = data?.get("ad_view") as? View ?:let {
                            releaseIfCurrent(adManager)
                            return
                        }
                        val title = data!!["ad_title"] as? String
                        // The previous ad is released before the new one is assigned, which keeps
                        // a single live ad; the new post replaces the old value for observers.
                        this@SingleAdHelper.release()
                        ad = Ad(adManager,view,title,adManager.bestSplashAd?.ad_body)
                        _adLiveData.postValue(ad)
                        zmAdLiveData.postValue(ad)
                        logAdInfo(c,adManager,data)
                    }
                    1005->{
                        // Registers this helper under its scene, replacing any earlier helper for
                        // the same scene.
                        putHelper(scene, this@SingleAdHelper)
                    }
                    else ->{}
                }
            }

            override fun onRemember() {
            }
        })


    }

    fun release() {
        ad?.release()
        ad = null
    }

    /**
     * For example, if an older manager is dismissed after a newer ad loaded, ad.manager differs,
     * so only the old manager is destroyed and the current ad stays published.
     */
    private fun releaseIfCurrent(manager: BannerAdManager) {
        if (ad?.manager == manager) {
            release()
            _adLiveData.postValue(null)
            zmAdLiveData.postValue(null)
        } else {
            manager.destory()
        }
    }

    fun setShowAdBottom(f: Boolean) {
        // Takes effect on the next loadAd, since the value is copied into each new manager there.
        this.showAdBottom = f
    }

    companion object{
        /**
         * 已注册的key
         */
        private val keyMap = ConcurrentHashMap<Int, Any>()

        @JvmStatic
        fun containsKey(key: Int) = keyMap.containsKey(key)
        @JvmStatic
        fun registerKey(key: Int) = keyMap.put(key, Unit)
        @JvmStatic
        fun removeKey(key: Int) = keyMap.remove(key)

        /**
         * Weak references let a helper be collected even while it is still registered.
         */
        private val helperMap = ConcurrentHashMap<String, WeakReference<SingleAdHelper>>()
        private fun putHelper(s: String, helper: SingleAdHelper) {
            helperMap.put(s, WeakReference(helper))
        }
        @JvmStatic
        fun logAdInfo(c: Context,manager: BannerAdManager,data: Map<String, Any>){
            // A missing key becomes the text "null" through toString, and the toast appears only
            // when ad debug info is enabled.
            val adPlat: String = data["adPlat"].toString()
            val adPosId: String = data["adId"].toString()
            val tag: String = data["tag"].toString()
            val infoContent: String = "信息流-平台:adPlat=$adPlat, Id=$adPosId, tag=$tag,  ty=${manager.getStrategyType()}"
            if (DataInfo.isShowAdDebugInfo()) {
                ToastUtil.showToast(c, infoContent, null, 1)
            }
        }

    }
}
