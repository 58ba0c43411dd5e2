package com.galtenor.kxqp.community.model.entity

/**
 * @param title 标题
 * @param exp 经验
 * */
data class PlanetExpToast(val title: String?, val exp: String?) {
}
