/*
 * Gson-mapped record of one code: JSON keys cdk, cdk_name and cdk_exchange_url fill three mutable
 * properties.
 */
package com.galtenor.kxqp.gs.bean

import com.google.gson.annotations.SerializedName

data class CDKCode(@SerializedName("cdk")
                   var cdk: String?,
                   @SerializedName("cdk_name")
                   var cdkName: String?,
                   @SerializedName("cdk_exchange_url")
                   var exchangeUrl: String)
