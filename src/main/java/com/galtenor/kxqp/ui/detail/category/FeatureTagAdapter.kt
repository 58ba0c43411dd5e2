/*
 * Binds app info items into tag list rows. Each row gets an icon, name, size, description, rating
 * text and a five-icon star row, and is then registered for exposure tracking. Icons load from
 * http paths with rounded corners; otherwise the default drawable stays. RankingItemNormal looks
 * up a row's views once per item view, caches them in the view's tag and refills them on each
 * bind. The tracker bus, disposables and page name are assigned from outside; until then tracking
 * receives nulls and an empty page name.
 */
package com.galtenor.kxqp.ui.detail.category

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.util.FileSizeUtil
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.ui.detail.WarpLinearLayout
import com.android.app.util.resource.ViewUtils
import io.reactivex.disposables.CompositeDisposable

class FeatureTagAdapter(context: Context, galtenorAppInfoList: List<GaltenorAppInfo>) : CommonBaseAdapter<GaltenorAppInfo>(context, galtenorAppInfoList, true) {

    /**
     * These stay null until the list presenter's bindTracker sets them. mPageName plus "页" becomes
     * each row's expose_banner_area.
     */
    var mViewTrackerRxBus: ViewTrackerRxBus? = null
    var mCompositeDisposable: CompositeDisposable? = null
    var mPageName: String = ""

    override fun convert(holder: ViewHolder, data: GaltenorAppInfo, position: Int) {
        val iconImageView = holder.findView<ImageView>(R.id.iv_icon)
        // The icon resets to the default first because rows are recycled. Without this, an item
        // with an empty or non-http path would keep the previous row's icon.
        iconImageView.setImageResource(R.drawable.default_icon)
        if (!TextUtils.isEmpty(data.iconDownloadPath)) {
            if (data.iconDownloadPath.startsWith("http")) {
                ImageLoader.with(mContext)
                    .load(data.iconDownloadPath)
                    .roundedCorners(12)
                    .placeholder(R.drawable.default_icon)
                    .into(iconImageView)

            }
        }
        // The holder's cached RankingItemNormal is reused, so the row's view lookups run only on
        // the first bind of each item view.
        var content: RankingItemNormal?
        if (holder.itemView.getTag(R.id.ranking_item_content1) != null) {
            content = holder.itemView.getTag(R.id.ranking_item_content1) as RankingItemNormal
        } else {
            content = RankingItemNormal(holder.itemView)
            holder.itemView.setTag(R.id.ranking_item_content1, content)
        }
        content.setData(data)
        // The exposure event fields match the click event the activity sends, so both carry the
        // same page, content type, area and package.
        val biEventContent = BiEventContent()
        biEventContent.current_page = "标签页"
        biEventContent.content_type = "详情页"
        biEventContent.expose_banner_area = mPageName + "页"
        biEventContent.game_packagename = data.appPackageName
        biEventContent.set__items("game", data.appPackageName)
        ViewTrackerUtil.getInstance().bindData(holder.itemView, biEventContent, true, true, mViewTrackerRxBus, mCompositeDisposable, 0, true)
    }

    override fun getItemLayoutId(): Int {
        return R.layout.feature_tag_list_view
    }


    /**
     * Holds one row's views. rootView must exist or the !! throws, and the star images iv_star0 to
     * iv_star4 are stored in starts in order.
     */
    class RankingItemNormal(view: View) {
        val rootView: View
        val tv_name: TextView
        val tv_desc: TextView
        val tv_stars: TextView
        val tv_size: TextView
        val starts: Array<ImageView?>
        val stars_ll_default: LinearLayout
        val stars_ll_cw1: LinearLayout
        val tv_stars_cw1: TextView
        val tv_count_play: TextView

        val mFlowLayout: WarpLinearLayout

        init {
            starts = arrayOfNulls(5)
            rootView = ViewUtils.findView("ranking_item_content1", view)!!
            tv_name = ViewUtils.findView("tv_name", rootView) as TextView
            tv_desc = ViewUtils.findView("tv_desc", rootView) as TextView
            tv_stars = ViewUtils.findView("tv_stars", rootView) as TextView
            tv_size = ViewUtils.findView("tv_size", rootView) as TextView
            for (i in 0..4) {
                starts[i] = ViewUtils.findView("iv_star$i", rootView) as ImageView?
            }
            // These views are looked up from the item view itself, not from rootView.
            stars_ll_default = view.findViewById<View>(R.id.star_ll_default) as LinearLayout
            stars_ll_cw1 = view.findViewById<View>(R.id.star_ll_cw1) as LinearLayout
            tv_stars_cw1 = view.findViewById<View>(R.id.tv_stars_cw1) as TextView
            tv_count_play = view.findViewById<View>(R.id.tv_count_play) as TextView
            mFlowLayout = (view.findViewById<View>(R.id.feature_tags) as WarpLinearLayout)
        }

        fun setData(rankingItem: GaltenorAppInfo) {
            ViewUtils.setText(tv_name, rankingItem.appName, "")
            // A downloadStatus of 1 hides the size; any other value shows the formatted appSize.
            if (rankingItem.downloadStatus == 1) {
                tv_size.visibility = View.GONE
            } else {
                ViewUtils.setText(tv_size, FileSizeUtil.formatSizeInEnglish(rootView.context, rankingItem.appSize), "")
                tv_size.visibility = View.VISIBLE
            }
            // Every bind hides the tag flow and shows the default star row and the description, so
            // a recycled row keeps no other layout.
            mFlowLayout.visibility = View.GONE
            stars_ll_default.visibility = View.VISIBLE
            tv_desc.visibility = View.VISIBLE
            (tv_desc.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = DensityUtil.dpToPx(tv_desc.context, 4f)
            tv_desc.layoutParams = tv_desc.layoutParams
            ViewUtils.setText(tv_desc, rankingItem.desc, "")
            // The rating shows one decimal in the default locale; for example, 3.75 appears as
            // 3.8.
            val str = String.format("%.1f", rankingItem.star)
            ViewUtils.setText(tv_stars, str, "")
            // The loop walks the rating down by one per star. With at least 0.5 left it shows
            // star1, with more than 0 it shows star2, and otherwise the icon is made invisible but
            // keeps its space. For example, 3.3 gives star1 three times, star2 for the remaining
            // 0.3, then one hidden icon; 3.7 gives four star1 icons because the last 0.7 is at
            // least 0.5.
            var stars = rankingItem.star
            var remain: Double
            for (i in 0..4) {
                remain = stars - 1
                if (stars >= 0.5) {
                    starts[i]!!.visibility = View.VISIBLE
                    starts[i]!!.setImageResource(ResourceUtil2.getDrawableId(rootView.context, "star1"))
                } else if (stars > 0) {
                    starts[i]!!.visibility = View.VISIBLE
                    starts[i]!!.setImageResource(ResourceUtil2.getDrawableId(rootView.context, "star2"))
                } else {
                    starts[i]?.visibility = View.INVISIBLE
                }
                stars = remain
            }
        }

    }
}
