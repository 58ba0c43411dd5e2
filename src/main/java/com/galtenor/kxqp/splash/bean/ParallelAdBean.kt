/*
 * Describes one ad source in a parallel bidding round: its ids, platform, priority, timeout, price
 * or ok_per, request status and extra JSON. Instances order themselves through compareTo, so
 * sorting a list puts the strongest candidate first.
 */
package com.galtenor.kxqp.splash.bean

import org.json.JSONObject

/**
 * Description: 并行策略每个广告源的实体类,rules和使用的id和其他数据
 */
class ParallelAdBean : Comparable<ParallelAdBean> {
    var codeId: Int? = null //每个对应id
    var id = "0"
    var adPlat = 0 //广告平台
    var logicPlat = "0" // 参与竞价逻辑处理的标识符，一般取自广告源的 pname
    var level = 0 //优先级
    var adId: String? = null //第三方的应用id
    /**
     * compareTo treats -1 specially: such a source ranks above every real price.
     */
    var price = 0
    var out_time = 0 //请求超时时间
    private var is_now = 0 //1立即请求,0不立即
    var usePriceCompare = true //true表示用价格比较，否则使用ok_per比较
    var status =
        AdStatus.WAITING //广告请求状态
    var arrayIndex = 0 //平台统一维度
    var requestOrder = 0
    var ok_per = 0 //接口返回的下发比例
    var isCompeteAd = false //是否需要参与竞价

    var tag = "" //AD_SELECT_X 表示对应Level需要判断返回AD_SELECT_X数据。
    var adData: JSONObject? = null //存储广告的其他json数据

    /**
     * True only when is_now is exactly 1; any other stored value, including 2 or -1, reads as
     * false.
     */
    fun getIs_now(): Boolean {
        return is_now == 1
    }

    fun setIs_now(is_now: Int) {
        this.is_now = is_now
    }

    override fun toString(): String {
        return "ParallelAdBean{" +
                "codeId=" + codeId +
                ", id=" + id +
                ", adPlat=" + adPlat +
                ", logicPlat=" + logicPlat +
                ", level=" + level +
                ", adId='" + adId + '\'' +
                ", price=" + price +
                ", out_time=" + out_time +
                ", is_now=" + is_now +
                ", status=" + status +
                ", arrayIndex=" + arrayIndex +
                ", requestOrder=" + requestOrder +
                ", isCompeteAd=" + isCompeteAd +
                ", ok_per=" + ok_per +
                ", tag=" + tag +
                ", adData=" + adData +
                '}'
    }

    /**
     * 顺序为价格(或ok_per)的从大到小
     */
    override fun compareTo(adBean: ParallelAdBean): Int {
        // The receiver's usePriceCompare picks the mode. A price of -1 ranks first, higher prices
        // come before lower ones, and on equal prices a LOAD_SUCCESS source goes first. For
        // example, prices 5, -1 and 8 sort to -1, 8, 5.
        return if (usePriceCompare) {
            if (adBean.price == -1 && price == -1) {
                0
            } else if (adBean.price == -1) { //等待请求广告的为最大
                1
            } else if (price == -1) { //为等待请求广告说明都已经有返回值
                -1
            } else if (adBean.price > price) { //说明有竞价不是0的了
                1
            } else if (adBean.price < price) {
                -1
            } else if (adBean.status == AdStatus.LOAD_SUCCESS) {
                1
            } else if (status == AdStatus.LOAD_SUCCESS) {
                -1
            } else {
                0
            }
        } else {
            // Same descending order, by ok_per this time, with no tie-breaker: equal values
            // compare as 0 whatever their status.
            if (adBean.ok_per > ok_per) {
                1
            } else if (adBean.ok_per < ok_per) {
                -1
            } else 0
        }
    }

    companion object {
        private const val TAG = "ParallelAdBean"
    }
}
