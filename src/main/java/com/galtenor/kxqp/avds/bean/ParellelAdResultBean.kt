/*
 * Carries the outcome of one parallel ad bidding round: batch and probe ids, bid type tag, winning
 * id, cache and timeout flags, and a list of per-ad results with platform, ad id and price.
 * Strings default to empty and lists to null. Both toString methods build a readable dump, with
 * results printed through AdResult.toString.
 */
package com.galtenor.kxqp.avds.bean

class ParellelAdResultBean {
    //批次id
    var batch_id = ""

    //主题id
    var probe_id = ""

    //竞价类型
    var tag = ""

    //获奖的广告id
    var winId = ""

    //是否使用了广告缓存
    var useCache = false

    //使用预加载的数据时，该数据是否超时
    var apiLoadTimeOut = false

    //启动状态
    var launchStatus = 0

    //是否需要尝试加载广告
    var tryAgain = 0

    //结果集
    var results: List<AdResult>? = null

    //类型
    var ty: String? = null

    //广告所在策略位置
    var pos: String? = null

    /**
     * One bidding participant; price and adPlat default to 0 when not set.
     */
    class AdResult {
        //当前广告的标识
        var id: String? = null

        //竞请求时配置的类型
        var ty: String? = null

        //当前广告请求所需的位置和策略
        var pos: String? = null

        //当前广告的广告平台
        var adPlat: Int = 0

        //当前广告的逻辑平台
        var logicPlat: String? = null

        //当前广告的广告id
        var adId: String? = null

        //当前广告的价格
        var price: Int = 0

        override fun toString(): String {
            return "AdResult{" +
                    "id='" + id + '\'' +
                    ", ty='" + ty + '\'' +
                    ", pos='" + pos + '\'' +
                    ", adPlat=" + adPlat +
                    ", logicPlat='" + logicPlat + '\'' +
                    ", adId='" + adId + '\'' +
                    ", price=" + price +
                    '}'
        }
    }

    /**
     * Boolean and Int fields appear in single quotes like strings, while results, ty and pos
     * appear unquoted, so nulls print as null.
     */
    override fun toString(): String {
        return "ParellelAdResultBean{" +
                "batch_id='" + batch_id + '\'' +
                ", probe_id='" + probe_id + '\'' +
                ", tag='" + tag + '\'' +
                ", winId='" + winId + '\'' +
                ", useCache='" + useCache + '\'' +
                ", apiLoadTimeOut='" + apiLoadTimeOut + '\'' +
                ", launchStatus='" + launchStatus + '\'' +
                ", tryAgain='" + tryAgain + '\'' +
                ", results=" + results +
                ", ty=" + ty +
                ", pos=" + pos +
                '}'
    }
}
