/*
 * Holds shared ad-statistics state for splash, banner and interstitial ads. The set...LoadTime
 * methods record a load timestamp, position and tag, and the get...Time methods report
 * milliseconds elapsed since those timestamps. getAdPosition and getAdTypeValue turn enums into
 * the integer codes used in reports, and getAdPosition(Int) maps codes back to positions.
 * uploadSplashMediaInfo sends one immediate event through StatisticsBuilder. All state lives in
 * this singleton's fields, so a time getter only gives a meaningful value after its matching
 * setter has run.
 */
package com.galtenor.kxqp.avds

import android.content.Context
import android.util.Log
import com.galtenor.kxqp.sdk.StatisticsBuilder
import com.galtenor.kxqp.util.LogUtil

object AdStatisticUtil {

    const val KEY_RULE_ID = "rule_id"

    /**
     * 广告类型，1开屏，2 banner 3插屏
     */
    const val KEY_AD_TYPE = "ad_type"

    /**
     * 广告标识字段
     */
    const val KEY_AD_TAG = "ad_tag"

    /**
     * 广告位置
     */
    const val KEY_AD_POSITION = "ad_pos"

    /**
     * 是否使用了最优价格的广告
     */
    const val KEY_BEST_AD = "ad_use"

    enum class AD_TYPE {
        SPLASH, BANNER, INSERT
    }

    /**
     * Epoch milliseconds from System.currentTimeMillis, left at 0 until the matching set call, so
     * getters called earlier return roughly the current epoch time.
     */
    private var splashLoadTime = 0L
    private var bannerLoadTime = 0L
    private var insertLoadTime = 0L
    private var splashActionTime = 0L
    var splashTag: String? = null
    var bannerTag: String? = null
    var insertTag: String? = null

    enum class AD_POSITION {
        MAIN, APP, SHORT, HOME, OTHER
    }

    private var splashPostion = AD_POSITION.OTHER
    private var insertPostion = AD_POSITION.OTHER
    private var canUploadSplashClick = false //开屏是否上传点击埋点
    private var canUploadBannerClick = false
    private var canUploadInsertClick = false

    private const val TAG = "AdStatisticUtil"

    fun setSplashLoadTime(position: AD_POSITION, tag: String?) {
        LogUtil.d(TAG, "setSplashLoadTime: $position, userTag= $tag")
        splashLoadTime = System.currentTimeMillis()
        // Resetting the action marker here makes the first getSplashActionTime call measure from
        // the load itself.
        splashActionTime = splashLoadTime
        splashPostion = position
        splashTag = tag
    }

    fun setBannerLoadTime(tag: String?) {
        LogUtil.d(TAG, "setBannerLoadTime: userTag= $tag")
        bannerLoadTime = System.currentTimeMillis()
        bannerTag = tag
    }

    fun setInserLoadTime(position: AD_POSITION, tag: String?) {
        LogUtil.d(TAG, "setInserLoadTime: $position, userTag= $tag")
        insertLoadTime = System.currentTimeMillis()
        insertPostion = position
        insertTag = tag
    }

    fun getSplashDiffLoadTime(): Long {
        // Math.abs keeps the result non-negative even if the wall clock moved backwards after the
        // load was recorded.
        return Math.abs(System.currentTimeMillis() - splashLoadTime)
    }

    /**
     * 获取距离上一次获取该值的距离时间
     */
    fun getSplashActionTime(): Long {
        // Reads the elapsed time, then moves the marker to now, so successive calls give intervals
        // between calls: load at 1000, calls at 1500 and 1800 return 500 and then 300.
        val result = Math.abs(System.currentTimeMillis() - splashActionTime)
        splashActionTime = System.currentTimeMillis()
        return result
    }

    fun getInsertDiffLoadTime(): Long {
        return Math.abs(System.currentTimeMillis() - insertLoadTime)
    }

    /**
     * 将position转换为对应的int
     * @param position
     */
    fun getAdPosition(position: AD_POSITION): Int {
        // OTHER keeps the default 100, apart from codes 1 to 4; the Int overload maps 100 or any
        // unknown code back to OTHER.
        var result = 100
        when (position) {
            AD_POSITION.MAIN -> result = 1
            AD_POSITION.APP -> result = 2
            AD_POSITION.SHORT -> result = 3
            AD_POSITION.HOME -> result = 4
            AD_POSITION.OTHER -> {
            }
        }
        Log.d(TAG, "getAdPosition: $position, $result")
        return result
    }

    /**
     * 将传入的int转换为对应的位置
     */
    fun getAdPosition(splashPosition: Int): AD_POSITION {
        return when (splashPosition) {
            1 -> AD_POSITION.MAIN
            2 -> AD_POSITION.APP
            3 -> AD_POSITION.SHORT
            4 -> AD_POSITION.HOME
            else -> AD_POSITION.OTHER
        }
    }

    fun getAdTypeValue(type: AD_TYPE): Int {
        // Codes follow the KEY_AD_TYPE doc: 1 splash, 2 banner, 3 insert.
        var index = 3
        when (type) {
            AD_TYPE.SPLASH -> {
                index = 1
            }
            AD_TYPE.BANNER -> {
                index = 2
            }
            AD_TYPE.INSERT -> {
                index = 3
            }
        }
        Log.d(TAG, "getAdTypeValue: $type, $index")
        return index
    }

    fun uploadSplashShow(context: Context) {
    }

    /**
     * 上传获取素材情况
     * @param stringKey 记录素材信息
     * @param action 区分不同的请求素材调用方
     */
    @JvmStatic
    fun uploadSplashMediaInfo(context: Context, stringKey: String, action: Int) {
        LogUtil.d(TAG, "uploadSplashMediaInfo: $stringKey, action = $action")
        // Fixed primary key 221000 marks this event, action becomes the second key and stringKey
        // the first string key; buildImmediate sends it at once.
        StatisticsBuilder.getInstance()
            .builder()
            .setDescription("广告素材上报")
            .setPriKey1(221000)
            .setPriKey2(action)
            .setStringKey1(stringKey)
            .buildImmediate(context)
    }
}
