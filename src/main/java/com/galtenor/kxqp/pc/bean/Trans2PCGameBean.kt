/*
 * Holds one game's transfer state, with a checked flag exposed through Checkable2 and a JSON form
 * for toString.
 */
package com.galtenor.kxqp.pc.bean

import com.galtenor.kxqp.gs.appstore.recommend.base.Checkable2
import com.zero.support.core.api.ApiManager2.gson

/**
 * 游戏的bean
 */
data class Trans2PCGameBean(val packageName: String) : Checkable2 {
    /**
     * Values for sourceFileFrom; new beans start at SOURCE_FROM_OP.
     */
    companion object {
        const val SOURCE_FROM_OP = 0
        const val SOURCE_FROM_NATIVE = 1
    }

    //唯一ID
    var id: Long = 0

    //游戏名
    var gameName: String? = null

    //游戏图标路径
    var iconPath: String? = null

    //游戏版本号
    var versionCode: Int = 0

    //游戏总的大小
    var fileSize: Long = 0

    //组别id
    var group: Int = 0

    //已经进度
    var transferredSize: Long = 0

    //转移游戏的状态
    var transferStatus: TransferStatus = TransferStatus.IDLE

    //是否需要用户数据
    var needUserData = false

    //文件来源
    var sourceFileFrom = SOURCE_FROM_OP

    //是否被选中
    var checked = false

    override fun isChecked(): Boolean {
        return checked
    }

    override fun check(checked: Boolean) {
        this.checked = checked
    }

    /**
     * Serializes every field with the shared Gson instance, so the text changes with any field,
     * including transferredSize and checked.
     */
    override fun toString(): String {
        return gson().toJson(this)
    }
}
