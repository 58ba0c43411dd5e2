/*
 * Wraps the yes/no result of a voice-room password check so it can travel in a Parcel. ok is the
 * only state, and equality, hash and text form all come from it.
 */
package com.galtenor.kxqp.im.entity

import android.os.Parcel
import android.os.Parcelable

class VoiceRoomPasswordCheckResult(val ok: Boolean) : Parcelable {

    /**
     * ok travels as a single byte: writeToParcel writes 1 or 0, and any nonzero byte reads back as
     * true.
     */
    constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (ok) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is VoiceRoomPasswordCheckResult) return false

        if (ok != other.ok) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash is 1 for true and 0 for false, which matches equals on ok.
        return if (ok) 1 else 0
    }

    override fun toString(): String {
        return "VoiceRoomPasswordCheckResult(ok=$ok)"
    }

    companion object CREATOR : Parcelable.Creator<VoiceRoomPasswordCheckResult> {
        override fun createFromParcel(parcel: Parcel): VoiceRoomPasswordCheckResult {
            return VoiceRoomPasswordCheckResult(parcel)
        }

        override fun newArray(size: Int): Array<VoiceRoomPasswordCheckResult?> {
            return arrayOfNulls(size)
        }
    }


}
