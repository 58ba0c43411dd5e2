/*
 * Carries one button's settings as parsed by Gson. The SerializedName keys map snake_case JSON
 * names to these fields, and fields missing from the JSON keep their default values.
 */
package com.galtenor.kxqp.avds.config

import com.google.gson.annotations.SerializedName

class ToNoAdBtnBean {
    /**
     * Stays null when the JSON leaves it out, and toString then prints null.
     */
    var pos: List<Int>? = null
    @SerializedName("btn_str")
    var btnStr: String = ""
    /**
     * getBtnServerDrawable makes a gradient only when both btnColor and btnColorEnd are non-empty.
     */
    @SerializedName("btn_color")
    var btnColor: String = ""
    @SerializedName("btn_color_end")
    var btnColorEnd: String = ""
    @SerializedName("str_color")
    var strColor: String = ""

    /**
     * The JSON key btn_ty fills this switch field.
     */
    @SerializedName("btn_ty")
    var btnSwitch: Int = 0 //按钮开关

    @SerializedName("splash_pos")
    var splashPos: Int = 0 //开屏广告位置

    @SerializedName("insert_pos")
    var insertPos: Int = 0 //插屏广告位置

    @SerializedName("btn_sty")
    var btnStyle: Int = 0 //按钮样式

    @SerializedName("btn_act")
    var btnAct: Int = 0  //广告上按钮的点击行为

    @SerializedName("banner_str")
    var bannerStr: String = ""

    @SerializedName("banner_str_sub")
    var bannerStrSub:String = "" //横幅副标题

    @SerializedName("banner_str_color")
    var bannerStrColor: String = ""

    @SerializedName("banner_color")
    var bannerColor: String = ""

    @SerializedName("banner_color_end")
    var bannerColorEnd: String = ""

    /**
     * Prints every field. String values are wrapped in single quotes; numbers and the list are
     * not.
     */
    override fun toString(): String {
        return StringBuilder().append("ToNoAdBtnBean(pos=").append(pos).append(", btnStr='").append(btnStr)
            .append("', btnColor='").append(btnColor).append("', btnColorEnd='").append(btnColorEnd).append("', strColor='")
            .append(strColor).append("', btnSwitch=").append(btnSwitch).append(", splashPos=").append(splashPos)
            .append(", insertPos=").append(insertPos).append(", btnStyle=").append(btnStyle).append(", btnAct=").append(btnAct)
            .append(", bannerStr='").append(bannerStr).append("', bannerStrSub='").append(bannerStrSub).append("', bannerStrColor='")
            .append(bannerStrColor).append("', bannerColor='").append(bannerColor).append("', bannerColorEnd='").append(bannerColorEnd)
            .append("')").toString()
    }
}
