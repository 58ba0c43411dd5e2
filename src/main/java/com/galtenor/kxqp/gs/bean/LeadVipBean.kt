/*
 * Holds the settings for a strong prompt box: its text, images, show windows, node status and
 * timing values. Helpers turn the integer flags into booleans and check a timestamp against the
 * show windows. toString serializes the whole object to JSON through the Gson returned by
 * ApiManager2.
 */
package com.galtenor.kxqp.gs.bean

import com.zero.support.core.api.ApiManager2

class LeadVipBean {
    companion object {
        /**
         * 下载线路状态 满负载
         */
        const val NODE_STATUS_FULL = 1

        /**
         * 下载线路状态 正常
         */
        const val NODE_STATUS_SMOOTH = 0
    }

    /**
     * ab标识
     */
    var abValue: String = ""

    /**
     * 标题
     */
    var title: String = ""

    /**
     * 正文内容
     */
    var content: String = ""

    /**
     * 点击按钮内容
     */
    var button: String = ""

    /**
     * 按钮背景图
     */
    var buttonBackground = ""

    /**
     * 动画背景图
     */
    var background = ""

    /**
     * 一段范围比如：9点到12点
     */

    var showTime: List<ShowTime>? = ArrayList()

    class ShowTime {
        //开始时间戳13位
        var startTime: Long = 0

        //结束时间戳13位
        var endTime: Long = 0
    }

    /**
     * 强提示框隐藏时间 单位S 1代表1秒，0代表不隐藏
     */
    var boxDisappearTime: Int = 0

    /**
     * 是否是线路满负载 1代表满负载 0 代表非满负载
     */
    var downloadNodeStatus: Int = 0

    /**
     * 是否自动弹出强提示框 0 代表不弹出 1 代表弹出
     */
    var autoSelectShow: Int = 0

    /**
     * 游戏时长 多少分钟
     */
    var gameDuration: Int = 0

    /**
     * 再次提示
     */
    var reshow: Int = 0

    /**
     * 是否真正满负载
     */
    fun isFull(): Boolean {
        // Only the value 1 counts as full, so any other value, not just 0, reads as not full.
        return downloadNodeStatus == NODE_STATUS_FULL
    }

    /**
     * 是否自动弹出弹窗
     */
    fun autoShow(): Boolean {
        // As with isFull, only 1 means show; every other value means no auto popup.
        return autoSelectShow == 1
    }

    /**
     * 是否在范围内
     */
    fun betweenShowTime(currentTime: Long): Boolean {
        if (showTime != null) {
            val substandardTime = showTime!!.any {
                (it.startTime < it.endTime)
            }
            if (substandardTime) {
                return showTime!!.any {
                    (it.startTime < currentTime) && (currentTime < it.endTime)
                }
            }
        }
        return true
    }

    override fun toString(): String {
        return ApiManager2.getGson().toJson(this)
    }
}
