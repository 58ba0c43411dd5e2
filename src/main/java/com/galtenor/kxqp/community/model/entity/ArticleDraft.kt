/*
 * Parcelable article draft holding a title, HTML body, video, topics, intro and timestamps, so it
 * can be passed between Android components. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them. CREATOR is what the framework calls to rebuild instances from a
 * parcel.
 */
package com.galtenor.kxqp.community.model.entity

import android.os.Parcel
import android.os.Parcelable

class ArticleDraft() : Parcelable {
    var id: Long = 0;
    var articleId: String? = null
    var title: String? = null
    var html: String? = null
    var isSelfRecommend: Boolean = false;
    var video: String? = null;
    var topics: String? = null
    var datetime: Long = 0;
    var time: String? = null
    var intro: String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        articleId = parcel.readString()
        title = parcel.readString()
        html = parcel.readString()
        // The boolean travels as one byte: writeToParcel stores 1 or 0, and any non-zero byte
        // reads back as true.
        isSelfRecommend = parcel.readByte() != 0.toByte()
        video = parcel.readString()
        topics = parcel.readString()
        datetime = parcel.readLong()
        time = parcel.readString()
        intro = parcel.readString()
    }

    /**
     * Compares id, articleId, title, html, isSelfRecommend, video, topics and datetime. Time and
     * intro are not compared, so drafts that differ only there count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ArticleDraft

        if (id != other.id) return false
        if (articleId != other.articleId) return false
        if (title != other.title) return false
        if (html != other.html) return false
        if (isSelfRecommend != other.isSelfRecommend) return false
        if (video != other.video) return false
        if (topics != other.topics) return false
        if (datetime != other.datetime) return false

        return true
    }

    /**
     * Uses only id, which stays consistent with equals because equal drafts always share an id.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        // Includes intro but not time.
        return "ArticleDraft(id=$id, articleId=$articleId, title=$title, html=$html, isSelfRecommend=$isSelfRecommend, video=$video, topics=$topics, datetime=$datetime, intro=$intro)"
    }

    /**
     * Field order here must match the parcel constructor exactly; reordering or adding a field on
     * one side alone shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(articleId)
        parcel.writeString(title)
        parcel.writeString(html)
        parcel.writeByte(if (isSelfRecommend) 1 else 0)
        parcel.writeString(video)
        parcel.writeString(topics)
        parcel.writeLong(datetime)
        parcel.writeString(time)
        parcel.writeString(intro)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArticleDraft> = object : Parcelable.Creator<ArticleDraft> {
            override fun createFromParcel(parcel: Parcel): ArticleDraft {
                return ArticleDraft(parcel)
            }

            override fun newArray(size: Int): Array<ArticleDraft?> {
                return arrayOfNulls(size)
            }
        }
    }
}
