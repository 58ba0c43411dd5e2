/*
 * ArticleReply that also exposes a follow state, which it reads from and writes to its user
 * object.
 */
package com.galtenor.kxqp.community.model.entity

import android.os.Parcel
import android.os.Parcelable

class ArticleReplyWithFollowState : ArticleReply, IFollowState {
    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    /**
     * Reads -1 when user is null; setting it then does nothing, so the value still reads back as
     * -1.
     */
    override var followState: Int
        get() = user?.followState ?: -1
        set(value) {
            user?.followState = value
        }

    /**
     * A separate CREATOR makes unparcelled instances come back as this subclass rather than as
     * ArticleReply.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArticleReplyWithFollowState> = object : Parcelable.Creator<ArticleReplyWithFollowState> {
            override fun createFromParcel(parcel: Parcel): ArticleReplyWithFollowState {
                return ArticleReplyWithFollowState(parcel)
            }

            override fun newArray(size: Int): Array<ArticleReplyWithFollowState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
