/*
 * Contract with a single parse method taking and returning nothing.
 */
package com.galtenor.kxqp.community.model.entity

interface IPreParse {
    fun parse()
}
