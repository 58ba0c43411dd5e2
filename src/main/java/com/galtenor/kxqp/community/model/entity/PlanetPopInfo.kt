/*
 * Holds a nullable image string and a nullable url as one value.
 */
package com.galtenor.kxqp.community.model.entity

data class PlanetPopInfo(val img: String?, val url: String?) {
}
