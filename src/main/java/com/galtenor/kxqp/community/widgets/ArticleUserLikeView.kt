/*
 * Inflates the user interaction bar and binds its praise, favorite, follow and three-links views.
 * Nothing in this class uses them after lookup.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.mibelor.ggspace.main.R

class ArticleUserLikeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private val praiseView: View
    private val favoriteView: View
    private val followView: View
    private val threeLinksView: View

    /**
     * The layout must be inflated before the views are looked up.
     */
    init {
        inflate(context, R.layout.view_article_user_like, this)
        praiseView = findViewById(R.id.v_article_praise)
        favoriteView = findViewById(R.id.v_article_favorite)
        followView = findViewById(R.id.v_follow)
        threeLinksView = findViewById(R.id.v_three_links)
    }

}
