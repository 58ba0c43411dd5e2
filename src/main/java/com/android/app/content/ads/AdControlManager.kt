/*
 * Keeps an in-memory tag and strategy table per ad type, caches the device's network location in
 * the "ad_config" preferences, and maps numeric position and ad-type codes to fixed labels.
 * updateLocation throttles itself by the timestamp that saveLocationInfo writes. The immediate
 * last-known fix and the first LocationCallback update both pass through saveLocationInfo, and the
 * latitude and longitude getters read its values back.
 */
package com.android.app.content.ads

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.ActivityCompat
import com.android.admodule.adfactory.SpManager
import com.galtenor.kxqp.avds.socket.AdTagBean
import com.galtenor.kxqp.util.LogUtil

object AdControlManager {
    /** Callers (Java and Kotlin) reach the object as X.instance. */
    @JvmField
    val instance = this


    private val tag: String = "AdControlManager"
    /**
     * There is one bean per ad type. Iteration follows first insertion, because later updates
     * change the existing bean in place.
     */
    private val adTagBeans = LinkedHashMap<String, AdTagBean>()

    /**
     * Parses the value's string form. A null value or a non-integer such as "4.2" gives -1, so a
     * real "-1" looks the same as a failure.
     */
    fun toInt(value: Any?): Int {
        value?.let {
            try {
                return value.toString().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return -1
    }

    fun setAdTagBean(adType: String, adTag: String, strategyType: String) {
        if (adTagBeans.containsKey(adType)) {
            adTagBeans[adType]!!.apply {
                tag = adTag
                ty = strategyType
            }
        } else {
            adTagBeans[adType] = AdTagBean().apply {
                tag = adTag
                ty = strategyType
            }
        }
        LogUtil.d(tag, "setAdTagBean: $adType, $adTag, $strategyType")
    }

    /**
     * Returns null when setAdTagBean was never called for adType.
     */
    fun getStrategyType(adType: String): String? {
        val adTagBean = adTagBeans[adType]
        LogUtil.d(tag, "getAdTagBean: $adType, ${adTagBean?.tag}, ${adTagBean?.ty}")
        return adTagBean?.ty
    }

    @JvmStatic
    fun getUserLatitude(context: Context): Double {
        // Parses the string that saveLocationInfo wrote from Location.latitude. A null or empty
        // value yields 0.0.
        return SpManager.getString(context, "ad_config", "user_location_latitude", "")
            .takeIf { !it.isNullOrEmpty() }?.toDouble()
            ?: 0.0
    }

    @JvmStatic
    fun getUserLongitude(context: Context): Double {
        return SpManager.getString(context, "ad_config", "user_location_longitude", "")
            .takeIf { !it.isNullOrEmpty() }?.toDouble()
            ?: 0.0
    }


    /**
     * 60*60*24*1000*2 = 172,800,000, which is two days in milliseconds.
     */
    private val SECOND_2DAY = 60 * 60 * 24 * 1000 * 2

    /**
     * Holds the listener from the latest request. It is removed before a new one is registered, so
     * at most one such request is live.
     */
    private var activeListener: LocationListener? = null

    fun updateLocation(context: Context) {
        // Does nothing below API 26 or without coarse location permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                val lastLocationInfo = SpManager.getLong(
                    context, "ad_config",
                    "permission_location_info", 0
                )
                // With no saved time the default 0 makes the gap huge, so the first call proceeds.
                // A fix saved an hour ago (3,600,000 ms) returns early. abs also lets a time saved
                // two or more days ahead pass.
                var timeToTurn = Math.abs(System.currentTimeMillis() - lastLocationInfo) >= SECOND_2DAY
                Log.d(tag, "getLocationInfo: timeToTurn = $timeToTurn")
                if (!timeToTurn) return
                //获取地理位置管理器
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                //注册监听
                activeListener?.let { locationManager.removeUpdates(it) }
                val locationListener: LocationListener = LocationCallback(context)
                activeListener = locationListener
                try {
                    // Asks for network updates every 1000 ms with no minimum distance. The calling
                    // thread needs a Looper, such as the main thread.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0f, locationListener)
                    // A non-null last fix is saved at once, which restarts the two-day window. A
                    // null fix leaves the window unchanged, so the next call tries again.
                    val location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    Log.d(tag, "method: location:$location")
                    saveLocationInfo(location, context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Saves the first fix it gets and then unregisters itself, so each request records one update.
     */
    class LocationCallback(private val context: Context) : LocationListener {
        override fun onLocationChanged(location: Location) {
            Log.d(tag, "onLocationChanged: $location")
            saveLocationInfo(location, context)
            (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
            // Clears the shared field only if no newer listener has replaced this one.
            if (activeListener === this) activeListener = null
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            Log.d(tag, "onStatusChanged: $provider status: $status")
        }

        override fun onProviderEnabled(provider: String) {
            Log.d(tag, "onProviderEnabled: $provider")
        }

        override fun onProviderDisabled(provider: String) {
            Log.d(tag, "onProviderDisabled: $provider")
        }
    }

    private fun saveLocationInfo(location: Location?, context: Context) {
        if (location == null) return
        // The timestamp is written first. The coordinates are stored as Double.toString strings
        // that the getters parse back.
        SpManager.putLong2(
            context, "ad_config",
            "permission_location_info", System.currentTimeMillis()
        )

        SpManager.putString2(
            context, "ad_config",
            "user_location_latitude",
            location.latitude.toString()
        )
        SpManager.putString2(
            context, "ad_config",
            "user_location_longitude",
            location.longitude.toString()
        )
    }

    @JvmStatic
    fun getPositionName(position: Int) = when (position) {
        1 -> "主界面"
        2 -> "应用"
        3 -> "快捷方式"
        4 -> "HOME"
        else -> "other"
    }

    @JvmStatic
    fun getAdTypeName(adType: Int) = when (adType) {
        1 -> "Banner广告"
        2 -> "插屏广告"
        4 -> "开屏广告"
        9 -> "激励视频广告"
        else -> "other"
    }
}
