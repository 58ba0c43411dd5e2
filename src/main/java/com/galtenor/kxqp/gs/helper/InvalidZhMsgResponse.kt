/*
 * Gson response body whose list of InvalidZhMsg entries may be null.
 */
package com.galtenor.kxqp.gs.helper

import com.google.gson.annotations.SerializedName

data class InvalidZhMsgResponse(
	@SerializedName("list") var list: List<InvalidZhMsg>?
)
