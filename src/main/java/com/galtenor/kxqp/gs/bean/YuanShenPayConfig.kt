/*
 * Gson-mapped payment parameters, all nullable strings, plus a helper that reads the paid amount
 * as a float.
 */
package com.galtenor.kxqp.gs.bean

import com.google.gson.annotations.SerializedName

data class YuanShenPayConfig(
    @SerializedName("appPayRequest")
    var appPayRequest: String?,
    @SerializedName("app_id")
    var app_id: String?,
    @SerializedName("miniProgramPath")
    var miniProgramPath: String?,
    @SerializedName("miniProgramOrgId")
    var miniProgramOrgId: String?,
    @SerializedName("prePayTn")
    var prePayTn: String?,
    @SerializedName("merOrderId")
    var merOrderId: String?,
    @SerializedName("actualPrice")
    var actualPrice: String?, /// 实际支付金额
) {
    /**
     * Fills every field with an empty string, not null.
     */
    constructor() : this("", "", "", "", "","","")
    /**
     * Returns 0f for null, empty or unparsable text; for example, "12.50" gives 12.5f and "abc"
     * gives 0f.
     */
    fun getActualPriceFloat():Float{
        if (actualPrice.isNullOrEmpty()) {
            return 0f
        }
        return actualPrice!!.toFloatOrNull() ?: 0f
    }
}
