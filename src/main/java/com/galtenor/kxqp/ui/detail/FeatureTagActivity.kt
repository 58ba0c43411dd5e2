/*
 * Shows the apps carrying one tag in a paged vertical list. Tag name, package and type come from
 * intent extras, a list fragment hosts the shared adapter, and a presenter fetches pages. The
 * presenter reports back through showData or onLoadFailed: showData appends or replaces rows and
 * marks the end when a batch is short, while onLoadFailed picks either a footer or a full-screen
 * retry. Refresh and reload reset the presenter's page before fetching, and load-more fetches only
 * until the presenter reports no more data. Item clicks open the app detail screen and report a
 * click event labelled with the tag name.
 */
package com.galtenor.kxqp.ui.detail

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.ui.AppDetailActivity
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.ui.CommonVerticalListFragment
import com.galtenor.kxqp.ui.detail.category.FeatureTagAdapter
import com.galtenor.kxqp.ui.detail.category.FeatureTagPresenter
import com.galtenor.user.account.base.GSBaseActivity
import io.reactivex.disposables.CompositeDisposable

/**
 * 标签详情页
 */
class FeatureTagActivity : GSBaseActivity<FeatureTagPresenter>() {

    val listFragment: CommonVerticalListFragment by lazy {
        CommonVerticalListFragment()
    }

    /**
     * Views are resolved lazily, so findViewById runs on first use after the layout is set rather
     * than at construction.
     */
    val backButton: View by lazy {
        findViewById<View>(R.id.back)
    }

    val titleView: TextView by lazy {
        findViewById<TextView>(R.id.tv_prompt_text)
    }

    /**
     * Filled from intent extras in initViews; a missing extra or a null intent leaves the empty
     * string or 0. Only this class can assign them.
     */
    var tagName: String = ""
        private set
    var pkgName: String = ""
        private set
    var type: Int = 0
        private set

    /**
     * One adapter instance is handed to the fragment through createAdapter and is also filled by
     * showData, so both act on the same rows.
     */
    val adapter: FeatureTagAdapter by lazy {
        FeatureTagAdapter(this, ArrayList())
    }

    override fun getLayoutId(): Int = R.layout.activity_feature_tag

    override fun createPresenter(): FeatureTagPresenter = FeatureTagPresenter(this)

    override fun initViews() {
        tagName = intent?.getStringExtra("tag_name") ?: ""
        pkgName = intent?.getStringExtra("pkg") ?: ""
        type = intent?.getIntExtra("type", 0) ?: 0
        // The fragment's list presenter hands adapter creation, reload and tracker binding back to
        // this activity.
        listFragment.setPresenter(object : CommonVerticalListFragment.DefaultListPresenter(listFragment) {
            override fun createAdapter(context: Context?): RecyclerView.Adapter<RecyclerView.ViewHolder> {
                @Suppress("UNCHECKED_CAST")
                return adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            }

            override fun getLoadingText(): String {
                return getString(R.string.loading)
            }

            // Reload resets the presenter's current page before fetching with false, the same path
            // as a refresh from the load-more listener.
            override fun reloadData() {
                (this@FeatureTagActivity.presenter as FeatureTagPresenter).resetCurrentPage()
                (this@FeatureTagActivity.presenter as FeatureTagPresenter).loadData(pkgName, tagName, type, false, this@FeatureTagActivity)
            }

            // Gives the adapter the fragment's tracker bus and disposables, so each bound row
            // registers exposure tracking under this tag's name.
            override fun bindTracker(viewTrackerRxBus: ViewTrackerRxBus, compositeDisposable: CompositeDisposable) {
                adapter.mViewTrackerRxBus = viewTrackerRxBus
                adapter.mCompositeDisposable = compositeDisposable
                adapter.mPageName = tagName
            }
        })
        // When refresh is true, paging is reset and the list is refetched. Otherwise the next
        // batch is requested only while mNoMoreData is false, so scrolling past the end sends no
        // request.
        adapter.setOnLoadMoreListener { refresh ->
            if (refresh) {
                (presenter as FeatureTagPresenter).resetCurrentPage()
                (presenter as FeatureTagPresenter).loadData(pkgName, tagName, type, false, this@FeatureTagActivity)
            } else if (!(presenter as FeatureTagPresenter).mNoMoreData) {
                (presenter as FeatureTagPresenter).loadData(pkgName, tagName, type, true, this@FeatureTagActivity)
            }
        }
        // Footers are installed before the fragment is attached and before onPostInit starts the
        // first load.
        initFooterViews()
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, listFragment).commitAllowingStateLoss()
        backButton.setOnClickListener { finish() }
        titleView.setText(tagName)
    }

    override fun onPostInit() {
        // Shows the fragment's loading state, then requests the first batch with true, the same
        // flag that load-more uses.
        listFragment.showLoading()
        (presenter as FeatureTagPresenter?)?.loadData(pkgName, tagName, type, true, this@FeatureTagActivity)
    }

    override fun isStatusBarTransparent(): Boolean = true

    override fun hasSlideAnimation(): Boolean = false

    override fun singleClick(view: View) = Unit

    /**
     * Inflates three footers from the same layout that differ only in their text; only the loading
     * footer makes its loading_view visible.
     */
    fun initFooterViews() {
        val noData = getLayoutInflater().inflate(R.layout.footer_txt_view, null)
        (noData.findViewById<View>(R.id.tip_txt) as TextView).setText(getString(R.string.recommend_nodata_try))
        adapter.setLoadFailedView(noData)
        val noMore = getLayoutInflater().inflate(R.layout.footer_txt_view, null)
        (noMore.findViewById<View>(R.id.tip_txt) as TextView).setText(getString(R.string.no_more))
        adapter.setLoadEndView(noMore)
        val loading = getLayoutInflater().inflate(R.layout.footer_txt_view, null)
        (loading.findViewById<View>(R.id.tip_txt) as TextView).setText(getString(R.string.loading))
        (loading.findViewById<View>(R.id.loading_view)).visibility = View.VISIBLE
        adapter.setLoadingView(loading)
    }

    fun showData(data: List<GaltenorAppInfo>, refresh: Boolean) {
        listFragment.setRefreshing2(false)
        // The no-data screen appears only when the batch is empty and nothing is listed yet. An
        // empty later batch falls through, appends nothing and, having fewer than 20 items, marks
        // the end.
        if (data.isEmpty() && adapter.itemCount == 0) {
            listFragment.showNoData()
            return
        }
        // A value of true appends through setLoadMoreData; false replaces all rows through
        // setNewData.
        if (refresh) {
            adapter.setLoadMoreData(data)
        } else {
            adapter.setNewData(data)
        }
        // A short batch marks the end. For example, 12 items show the no-more footer, while
        // exactly 20 leave load-more enabled.
        if (data.size < 20) {
            adapter.loadEnd()
        }
        // The listener is set again on every batch. It opens the detail screen by package name and
        // reports the click with the same fields the adapter uses for exposure.
        adapter.setOnItemClickListener { _, galtenorAppInfo, _ ->
            AppDetailActivity.start(this@FeatureTagActivity, galtenorAppInfo.appPackageName, "")
            val biEventContent = BiEventContent()
            biEventContent.current_page = "标签页"
            biEventContent.content_type = "详情页"
            biEventContent.expose_banner_area = tagName + "页"
            biEventContent.game_packagename = galtenorAppInfo.appPackageName
            biEventContent.set__items("game", galtenorAppInfo.appPackageName)
            BiUploadHelper.getInstance().reportContent(biEventContent)
        }
    }

    fun onLoadFailed() {
        listFragment.setRefreshing2(false)
        // With rows on screen, only the footer switches to the failed view; with none, the whole
        // list shows retry.
        if (adapter.itemCount > 0) {
            adapter.loadFailed()
        } else {
            listFragment.showRetry()
        }
    }

    override fun onDestroy() {
        // Releases the presenter after the base teardown; the nullable cast skips release when
        // there is no presenter.
        super.onDestroy()
        (presenter as FeatureTagPresenter?)?.release()
    }
}
