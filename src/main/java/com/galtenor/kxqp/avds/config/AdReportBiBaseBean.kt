/*
 * Holds the values for one ad report: slot, platform, ad ID, price text and internal tag.
 */
package com.galtenor.kxqp.avds.config

data class AdReportBiBaseBean(
    var splashPosition: Int,
    var adPlat: Int,
    var adId: String, //广告id（平台的广告id）
    var priceObj: String,//ecpm
    var adTag: String//内部标志
) {
    //广告唯一标志
    var adUniqueId: String? = null
    var btnStyle = 0
}
