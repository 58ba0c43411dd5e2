/*
 * Gson-mapped package entry carrying zhvercode and appVerCode as longs.
 */
package com.galtenor.kxqp.gs.helper

import com.google.gson.annotations.SerializedName

data class RequestItem(
	@SerializedName("pkg") val pkg: String,
	@SerializedName("zhvercode") val zhvercode: Long,
	@SerializedName("appVerCode") val appVerCode: Long
)
