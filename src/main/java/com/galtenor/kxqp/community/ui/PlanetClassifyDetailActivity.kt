/*
 * Shows the articles of one planet category: a header with the planet's icon, name, member count
 * and heat, a sortable article list with pull-to-refresh and paging, and a button that opens the
 * planet itself. PlanetClassifyDetailViewModel supplies the header details, list items and page
 * state, and ArticleSortViewModel supplies the sort labels and the chosen sort. The activity reads
 * both ids from the intent and hands them to the view models. It then observes their LiveData and
 * app-wide login, like and community-status streams, turning each event into either a full refresh
 * or an in-place list update. Refreshes go through refreshData, which checks the network first;
 * paging goes through loadMore, which is skipped while the refresh spinner shows.
 */
package com.galtenor.kxqp.community.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.ActivityPlanetClassifyDetailBinding
import com.mibelor.glide.ImageLoader
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.adapter.base.MultiAdapter
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener
import com.galtenor.kxqp.community.track.BaseTrackActivity
import com.galtenor.kxqp.community.helper.CommunityStatusHub
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.LikeStateManager
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.helper.SortMenu
import com.galtenor.kxqp.community.vm.ArticleSortViewModel
import com.galtenor.kxqp.community.vm.PlanetClassifyDetailViewModel
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.util.ToastUtil
import kotlin.jvm.JvmStatic

class PlanetClassifyDetailActivity : BaseTrackActivity(), View.OnClickListener {
    companion object {
        private const val KEY_PLANET_ID = "planetId"
        private const val KEY_CLASSIFY_ID = "classifyId"
        @JvmStatic
        fun start(context: Context?, planetId: Int, classifyId: Int) {
            ActivityUtils.startActivity(
                context,
                PlanetClassifyDetailActivity::class.java
            ) {
                it.putExtra(KEY_PLANET_ID, planetId)
                it.putExtra(KEY_CLASSIFY_ID, classifyId)
            }
        }
    }

    private var planetId = 0
    private var classifyId = 0
    /**
     * LazyThreadSafetyMode.NONE skips locking, so these lazies are only safe to touch from one
     * thread, here the UI thread that runs the lifecycle callbacks.
     */
    private val planetViewModel: PlanetClassifyDetailViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(
            PlanetClassifyDetailViewModel::class.java
        )
    }
    private val articleSortViewModel: ArticleSortViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(
            ArticleSortViewModel::class.java
        )
    }
    /**
     * The adapter is built with the activity, but its retry and load-more callbacks use the
     * lateinit binding, so they must not fire before onCreate has inflated it.
     */
    private val adapter: MultiAdapter = MultiAdapter().apply {
        setRetryLoadMoreListener(object : OnRetryLoadMoreListener {
            override fun onLoadMore() {
                loadMore()
            }

            override fun onRetry() {
                refreshData()
            }
        })
    }
    private val sortHelper by lazy(LazyThreadSafetyMode.NONE) {
        SortMenu(this, articleSortViewModel)
    }
    private lateinit var binding: ActivityPlanetClassifyDetailBinding

    /**
     * The binding is inflated first because every later step uses it. LiveData observers added
     * here get their first values once the activity starts, so the view models are already set up
     * from the intent by then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlanetClassifyDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        StatusBarHelper.makeTransparent(this)
        StatusBarHelper.setLightMode(this)
        initFromIntent()
        observeData()
        setupViews()
    }

    private fun initFromIntent() {
        intent?.let {
            planetId = it.getIntExtra(KEY_PLANET_ID, 0)
            classifyId = it.getIntExtra(KEY_CLASSIFY_ID, 0)
        }
        // The intent ids are passed to the view models before any refresh can run.
        planetViewModel.setClassifyId(planetId)
        planetViewModel.setSortType(classifyId)
        articleSortViewModel.loadSortData(true, planetId, classifyId)
    }

    private fun observeData() {
        // The header tolerates a null detail: the counts fall back to 0 and "0", so the
        // description then reads as the two formatted strings joined by " · ".
        planetViewModel.getDetailLiveData().observe(this) {
            binding.vToolbar.setTitle(it?.classifyName)
            ImageLoader.with(this).load(it?.icon).into(binding.ivPlanet)
            binding.tvPlanetName.text = it?.name
            val members =
                String.format(getString(R.string.community_members), it?.members ?: 0)
            val hot = String.format(getString(R.string.community_hot), it?.hot ?: "0")
            binding.tvPlanetDesc.text = "$members · $hot"
        }
        planetViewModel.items.observe(this) {
            // Emptiness is captured before submitList so the check can depend on whether the list
            // showed content before this update, using the delayed check when it did.
            val hasData = !adapter.isEmpty()
            adapter.submitList(it)
            val rc = binding.rvContent
            if (hasData) {
                rc.postCheckDelayed()
            } else {
                rc.postCheck()
            }
        }
        planetViewModel.pageState.observe(this) {
            if (it != null) {
                LoadingStateHelper.updateLoadState(binding.vRefresh, adapter, it)
                // Page state 1 scrolls the list back to the top
                if (it == 1) binding.rvContent.post { binding.rvContent.scrollToPosition(0) }
            }
        }
        articleSortViewModel.getSortLabels().observe(this) {
            // The sort bar is shown only when at least one label exists; a null or empty list
            // hides it.
            binding.vSort.visibility = if (it != null && it.isNotEmpty()) View.VISIBLE else View.GONE
        }
        articleSortViewModel.getSortType().observe(this) {
            binding.tvSort.text = it.name
            // The list reloads only when applyKeywordFilter returns true, so a repeated sort
            // emission that it rejects causes no refresh.
            if (planetViewModel.applyKeywordFilter(it.sort)) {
                refreshData()
            }
        }
        LoginStateManager.getInstance(this).getLoginState().observe(this, Observer {
            refreshData()
        })
        LikeStateManager.getInstance(this).getArticleLikeData().observe(this, Observer {
            planetViewModel.applyLikeStatus(it)
        })
        LikeStateManager.getInstance(this).getCommentLikeData().observe(this, Observer {
            planetViewModel.revertLikeStatus(it)
        })
        // If nothing is loaded yet there is nothing to patch, so a full refresh runs; otherwise
        // the change is applied to the loaded items in place. The same pattern is repeated below.
        CommunityStatusHub.getInstance().digestStatus.observe(this, Observer {
            val items = planetViewModel.items.value
            if (items.isNullOrEmpty()) {
                refreshData()
            } else {
                planetViewModel.updateArticleStatus(it)
            }
        })
        CommunityStatusHub.getInstance().plateStatus.observe(this, Observer {
            val items = planetViewModel.items.value
            if (items.isNullOrEmpty()) {
                refreshData()
            } else {
                planetViewModel.revertArticleStatus(it)
            }
        })
        CommunityStatusHub.getInstance().identityStatus.observe(this, Observer {
            planetViewModel.applyArticleMark(it)
        })
        CommunityStatusHub.getInstance().roleGroupUpdate.observe(this, Observer {
            planetViewModel.applyRoleGroup(it)
        })
        CommunityStatusHub.getInstance().roleGroupSelect.observe(this, Observer {
            planetViewModel.revertRoleGroup(it)
        })
        CommunityStatusHub.getInstance().deleteStatus.observe(this, Observer {
            planetViewModel.applyArticleDeletion(it)
        })
        CommunityStatusHub.getInstance().memberStatus.observe(this, Observer {
            planetViewModel.updateArticlePin(it)
        })

    }

    private fun setupViews() {
        binding.vLookPlanet.setOnClickListener(this)
        binding.vRefresh.setColorSchemeColors(*ThemeColors.getColors())
        binding.vRefresh.setOnRefreshListener {
            refreshData()
        }
        val recyclerView = binding.rvContent
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
        binding.tvSort.setOnClickListener(this)
        // Give the list the same height as the refresh layout once it is measured
        binding.vRefresh.post {
            val layoutParams = binding.rvContent.layoutParams
            layoutParams.height = binding.vRefresh.height
        }
    }

    /**
     * Offline, the spinner is stopped and the error view appears only when the list is empty, so
     * content already shown stays visible. Online, the spinner is turned on before the request.
     */
    private fun refreshData() {
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            ToastUtil.show(this, getString(R.string.net_unusable))
            binding.vRefresh.isRefreshing = false
            if (adapter.isEmpty) {
                adapter.showRefreshError()
            }
        } else {
            binding.vRefresh.isRefreshing = true
            planetViewModel.refresh()
        }
    }

    private fun loadMore() {
        // The spinner flag doubles as a refresh-in-progress guard, so a page is never requested
        // while a full refresh is running.
        if (!binding.vRefresh.isRefreshing) {
            adapter.showLoadMore()
            planetViewModel.loadMore()
        }
    }

    override fun onClick(v: View) {
        // The click is tracked before the fast-click check, so even suppressed repeat taps are
        // recorded.
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return
        if (v == binding.tvSort) {
            sortHelper.show(v)
        } else if (v == binding.vLookPlanet) {
            // Only the planet id is passed on; the category id stays with this screen.
            CommunityDetailActivity.start(this, planetId)
        }
    }

    override fun trackParams(params: TrackParams) {
        // This page name is attached to every tracking event sent from this activity.
        params.pageName("社区分类详情页")
    }
}
