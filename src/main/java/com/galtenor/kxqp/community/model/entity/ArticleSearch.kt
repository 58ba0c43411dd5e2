/*
 * Search-result article that precomputes its display data. It colors keyword matches in the title
 * and brief, picks a thumbnail URL and builds a stats line. parse must run before display, because
 * getTitle and getContent return only the spannables that parse stores, and both stay null until
 * then.
 */
package com.galtenor.kxqp.community.model.entity

import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import java.util.regex.Pattern

class ArticleSearch : Article {
    private var titleSpannable: Spannable? = null

    private var contentSpannable: Spannable? = null

    var imgUrl: String? = null
        private set

    var combineDesc: String? = null
        private set

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    fun parse(keywordPattern: Pattern, color: Int) {
        titleSpannable = parse(title, keywordPattern, color)
        contentSpannable = parse(brief, keywordPattern, color)
        // The cover wins when it is non-empty; otherwise the first image's thumbnail is used. With
        // no images, imgUrl keeps its previous value.
        if (!cover.isNullOrEmpty()) {
            imgUrl = cover
        } else {
            val images = getImgList()
            if (!images.isNullOrEmpty()) {
                imgUrl = images[0].thumbnail
            }
        }
        // For example, viewsNum 12 and commentNum 3 give "12浏览 · 3回复 · " followed by the last
        // modify time.
        combineDesc = "${viewsNum}浏览 · ${commentNum}回复 · ${getLastModifyTime()}"
    }

    private fun parse(str: String?, keywordPattern: Pattern, color: Int): Spannable? {
        // Null or blank text gives null rather than an empty spannable, so the matching getter
        // then returns null.
        if (str.isNullOrBlank()) {
            return null
        }
        val builder = SpannableStringBuilder(str)
        val matcher = keywordPattern.matcher(builder)
        // Each match gets its own color span; SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at
        // either edge uncolored.
        while (matcher.find()) {
            builder.setSpan(
                ForegroundColorSpan(color),
                matcher.start(),
                matcher.end(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return builder
    }

    override fun getTitle(): CharSequence? {
        return titleSpannable
    }

    override fun getContent(): CharSequence? {
        return contentSpannable
    }

    /**
     * Fixed view type, returned for every instance of this class.
     */
    override fun getItemViewType(): Int {
        return 34
    }

    /**
     * Equal only when the base article is equal and all four derived fields also match, so
     * re-parsing that changes any of them makes the item compare as changed.
     */
    override fun equals(other: Any?): Boolean {
        return if (super.equals(other)) {
            if (other is ArticleSearch) {
                if (other.imgUrl != imgUrl || other.titleSpannable != titleSpannable ||
                    other.contentSpannable != contentSpannable || other.combineDesc != combineDesc
                ) {
                    // 只要有前面帖子信息其中一项改变了，帖子数据就已发生变化
                    false
                } else {
                    true
                }
            } else {
                false
            }
        } else {
            false
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArticleSearch> = object : Parcelable.Creator<ArticleSearch> {
            override fun createFromParcel(parcel: Parcel): ArticleSearch {
                return ArticleSearch(parcel)
            }

            override fun newArray(size: Int): Array<ArticleSearch?> {
                return arrayOfNulls(size)
            }
        }
    }
}
