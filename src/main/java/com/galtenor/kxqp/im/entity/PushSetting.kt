/*
 * Holds a push switch and its type, both read by Gson from the keys pushSwitch and type; equality
 * and hashing use both fields.
 */
package com.galtenor.kxqp.im.entity

import com.google.gson.annotations.SerializedName

class PushSetting(
        @SerializedName("pushSwitch")
        var pushSwitch: Boolean,
        @SerializedName("type")
        var type: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PushSetting) return false

        if (pushSwitch != other.pushSwitch) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash starts at 1 or 0 for the switch and then folds in type; the switch on with type
        // 3 gives 31*1+3 = 34.
        var result = if (pushSwitch) 1 else 0
        result = 31 * result + type
        return result
    }

    override fun toString(): String {
        return "FighterPushSetting(pushSwitch=$pushSwitch, type=$type)"
    }

}
