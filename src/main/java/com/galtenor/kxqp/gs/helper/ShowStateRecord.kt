/*
 * Keeps per-material show and click counts in shared preferences and checks them against limits
 * from a ServerConfig. All records of one material type are stored together as a JSON map keyed by
 * material id, under a key built from that type. getRecord loads or creates a record and attaches
 * the config. The add methods raise counters, reload the map, insert this record and write it
 * back. The availability checks treat a maximum of 0 as not configured.
 */
package com.galtenor.kxqp.gs.helper

import android.util.Log
import com.zero.support.core.AppContext
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import common.MaterialType
import common.ServerConfig
import common.ShowStateConfig
import date.DateUtils
import json.ServiceFactory
import com.android.app.util.log.AppLogger

data class ShowStateRecord(
    @SerializedName("materialId")
    var materialId: String?,
    @SerializedName("localClickCount") //本地点击次数
    var localClickCount: Int,
    @SerializedName("localShowCount") //本地展示次数
    var localShowCount: Int,
    @SerializedName("dayShowCount")
    var localDayShowCount: Int,
    @SerializedName("day")
    var dayTime: String?,
    @SerializedName("showInfo")
    var showInfo: String?,
) {
    //服务器下发的配置
    @Transient
    var serverConfig: ServerConfig? = null

    companion object{

        fun getRecordKey(materialType: MaterialType): String{
            // Each material type gets its own prefs entry by filling its type into the configured
            // key format.
            return String.format(ShowStateConfig.recordKeyFormat(),materialType.type)
        }

        fun getRecord(serverConfig: ServerConfig): ShowStateRecord{
            // An unknown id yields a fresh record with zero counts, today's day and the config's
            // showInfo; it is not saved until a counter is added.
            return (getRecordMap(serverConfig.materialType())[serverConfig.materialId()] ?: ShowStateRecord(serverConfig.materialId(),0,0,0,DateUtils.today(),serverConfig.showInfo()))
                .apply { this.serverConfig = serverConfig }
        }

        fun getRecordMap(materialType: MaterialType): MutableMap<String, ShowStateRecord> {
            var list: MutableMap<String, ShowStateRecord> = mutableMapOf()
            try {
                val prefString = SharedPrefsHelper.getInstance(AppContext.getContext(), ShowStateConfig.prefsName())
                    .getString(getRecordKey(materialType), "")

                // An empty or absent string leaves the map empty, and a parse failure falls to the
                // catch, which also returns the empty map.
                if (!prefString.isNullOrEmpty()) {
                    val listType = object : TypeToken<MutableMap<String, ShowStateRecord>>() {}.type
                    list = ServiceFactory.gson().fromJson(prefString, listType)
                }

                //在这里检查是否需要重新记录次数,如果不是同一天，就要重新记录
                if (list.isNotEmpty()) {
                    var needRefresh = false
                    for ((_, record) in list){
                        record.apply {
                            // Example: a record stored on an earlier day with dayShowCount 5 comes
                            // back with 0 and today's day; its total counts stay unchanged.
                            if (this.dayTime != DateUtils.today()) {
                                this.localDayShowCount = 0
                                this.dayTime = DateUtils.today()
                                needRefresh = true
                            }
                        }
                    }
                    // The map is written back only when some day was reset, so a same-day read
                    // writes nothing.
                    if (needRefresh) {
                        SharedPrefsHelper.getInstance(AppContext.getContext(), ShowStateConfig.prefsName())
                            .putString(getRecordKey(materialType), ServiceFactory.gson().toJson(list))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(ShowStateConfig.tag(), "getRecordList error:${e.message}")
            }
            return list
        }
    }

    /**
     * The counter rises in memory even without a config; only a record whose config gives a
     * material type is persisted.
     */
    fun addClickCount() {
        try {
            this.localClickCount++
            serverConfig?.materialType()?.apply {
                val map = getRecordMap(this)
                // Reloading first keeps the other records of this type, then overwrites this
                // material's entry with the in-memory counts.
                map[materialId ?: ""] = this@ShowStateRecord
                AppLogger.i(ShowStateConfig.tag(), "addClickCount  this => ${this@ShowStateRecord},  serverConfig:${serverConfig}  ")
                SharedPrefsHelper.getInstance(AppContext.getContext(), ShowStateConfig.prefsName())
                    .putString(getRecordKey(serverConfig?.materialType()?:return), ServiceFactory.gson().toJson(map))
            }
        } catch (e: Exception) {
            Log.e(ShowStateConfig.tag(), "addClickCount error:${e.message}")
        }
    }

    fun addShowCount() {
        try {
            this.localDayShowCount++
            this.localShowCount++
            serverConfig?.materialType()?.apply {
                val map = getRecordMap(this)
                map[materialId ?: ""] = this@ShowStateRecord
                Log.d(ShowStateConfig.tag(), "addShowCount  local => ${this@ShowStateRecord} , serverConfig:${serverConfig}  ")
                SharedPrefsHelper.getInstance(AppContext.getContext(), ShowStateConfig.prefsName())
                    .putString(getRecordKey(serverConfig?.materialType()?:return), ServiceFactory.gson().toJson(map))
            }
        } catch (e: Exception) {
            Log.e(ShowStateConfig.tag(), "addShowCount error:${e.message}")
        }
    }

    /**
     * With no config or a click maximum of 0, clicks are unlimited; a maximum of 3 allows clicks
     * while localClickCount is 0, 1 or 2.
     */
    fun isClickAvailable(): Boolean{
        if (serverConfig == null){
            return true
        }
        if (serverConfig?.maxClickCount() == 0){
            //点击没配置
            return true
        }

        return localClickCount < serverConfig?.maxClickCount()!!
    }

    /**
     * 展示次数、每日展示次数和点击次数都未达到上限时才可展示
     */
    fun isShowAvailable(): Boolean{
        if (serverConfig == null) {
            return true
        }
        // If neither a show nor a click maximum is set, showing is allowed even when a daily
        // maximum is set.
        if (serverConfig?.maxShowCount() == 0 && serverConfig?.maxClickCount() == 0){
            //展示和点击都没配置
            return true
        }

        if (serverConfig?.maxShowCount() != 0){
            //展示配置了
            if (localShowCount >= serverConfig?.maxShowCount()!!){
                return false
            }
        }
        // Each nonzero maximum is checked in turn; with a daily maximum of 2, showing stops once
        // localDayShowCount reaches 2.
        if (serverConfig?.maxDayShowCount() != 0){
            //每日展示配置了
            if (localDayShowCount >= serverConfig?.maxDayShowCount()!!){
                return false
            }
        }

        if (serverConfig?.maxClickCount() != 0) {
            //点击次数配置了
            if (localClickCount >= serverConfig?.maxClickCount()!!) {
                return false
            }
        }
        return true
    }
}
