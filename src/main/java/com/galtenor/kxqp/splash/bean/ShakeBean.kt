/*
 * Gson-mapped shake settings; fields without SerializedName use their own names as JSON keys.
 */
package com.galtenor.kxqp.splash.bean

import com.google.gson.annotations.SerializedName

/**
 * 震动的api实体类
 */
class ShakeBean {

    var con: Int = 0 //震动的模式
    var hot: Int = 0 //hot = 0，热启动也显示该震动，hot = 1，热启动不显示该震动


    var sk: IntArray? = null //震动的次数

    var pos: List<Int>? = null

    var ids: List<String>? = null //需要显示该震动的模块
    @SerializedName("sks")
    var showShake: Int = 0 //震动开关
    @SerializedName("sks_new")
    var onlyShake: Int = 0 //是否单独开启摇一摇功能，1表示单独开启，为2表示同时也开启下发
    @SerializedName("skt")
    var shakeType: Int = 0 //摇一摇对接的api种类，1为applog，2为cocos接口
    @SerializedName("time")
    var delayTime: Long = 0 //延时开启震动，即打开页面后等待delayTime时间后进行震动
    var len: Long = 0 //震动持续时间

    /**
     * 检测当前id是否需要显示该震动
     */
    fun checkShakeId(id: String?): Boolean {
        // A null or empty ids list matches every id, including null. Otherwise the id must appear
        // in the list. For example, ids ["a"] gives true for "a" and false for "b".
        return ids == null || ids!!.isEmpty() || ids!!.contains(id)
    }

    /**
     * 是否需要采用新应用标签
     */
    @SerializedName("new_flag")
    var newFlag = 3

    override fun toString(): String {
        return "ShakeBean(con=$con, hot=$hot, sk=${sk?.contentToString()}, pos=$pos, ids=$ids, showShake=$showShake, onlyShake=$onlyShake, shakeType=$shakeType, delayTime=$delayTime, len=$len, newFlag=$newFlag)"
    }

}
