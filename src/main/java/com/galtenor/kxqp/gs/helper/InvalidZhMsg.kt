/*
 * Gson-mapped entry pairing a package name with a content string.
 */
package com.galtenor.kxqp.gs.helper

import com.google.gson.annotations.SerializedName

data class InvalidZhMsg(
	@SerializedName("pkg") var pkg: String,
	@SerializedName("content") var content: String
)
