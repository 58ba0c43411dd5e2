/*
 * Holds a nullable list of play-time records, null until set.
 */
package com.galtenor.kxqp.community.model.entity

class GamePlayedTimeBeanWrapper {
    var list: List<GamePlayedTimeBean>? = null
}
