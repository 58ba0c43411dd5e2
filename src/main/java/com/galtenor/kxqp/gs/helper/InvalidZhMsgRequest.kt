/*
 * Gson request body wrapping a list of per-package RequestItem entries.
 */
package com.galtenor.kxqp.gs.helper

import com.google.gson.annotations.SerializedName

data class InvalidZhMsgRequest(
	@SerializedName("pkgList") val pkgList: List<RequestItem>
)
