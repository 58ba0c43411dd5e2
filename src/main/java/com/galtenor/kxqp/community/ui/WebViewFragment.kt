/*
 * Shows the web page of one planet category in a WebView inside a pull-to-refresh layout, with a
 * loading overlay over it. The category arrives as a parcelable argument read in onCreate, and the
 * view binding is created in createView, so both must exist before onViewCreated or loadData touch
 * them. loadData installs the web clients and starts the first load, and a pull-to-refresh runs
 * the same load again. Either a finished page or a progress of 100 hides the overlay, clears its
 * animation request and stops the refresh indicator.
 */
package com.galtenor.kxqp.community.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.FragmentWebViewBinding
import com.mibelor.glide.Cancellable
import com.mibelor.glide.ImageLoader
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.track.BaseTrackFragment
import com.galtenor.kxqp.community.model.entity.PlanetClassify
import com.galtenor.kxqp.gs.discover.circle.view.FixMLSwipeRefreshLayout
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.util.ToastUtil

/**
 * WebView页面，支持下拉刷新并在加载时显示加载蒙层
 */
class WebViewFragment : BaseTrackFragment() {
  companion object {
    @JvmStatic
    fun newInstance(classify: PlanetClassify): WebViewFragment {
      val fragment = WebViewFragment()
      val args = Bundle()
      // Read back under the same key in onCreate.
      args.putParcelable("classify", classify)
      fragment.apply {
        arguments = args
        setVisibleType(3)
      }
      return fragment
    }
  }

  private lateinit var binding: FragmentWebViewBinding
  private var planetClassify: PlanetClassify? = null
  /**
   * Handle to the overlay image request, kept so hideLoading can clear it; null while no overlay
   * is shown.
   */
  private var loadingTarget: Cancellable? = null

  override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    createLayout(inflater, container, savedInstanceState)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    planetClassify = arguments?.getParcelable("classify")
  }

  /**
   * The layout root is the refresh layout, which is why it can be returned under that type.
   */
  fun createLayout(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FixMLSwipeRefreshLayout {
    binding = FragmentWebViewBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The theme's color array is spread into the varargs parameter.
    binding.refreshLayout.setColorSchemeColors(*ThemeColors.refreshColors())
    binding.refreshLayout.setOnRefreshListener { loadUrl() }
  }

  /**
   * Each call installs new clients, replacing any set by an earlier call, before loading the page.
   */
  override fun loadData(): Boolean {
    setupWebClients()
    loadUrl()
    return false
  }

  private fun setupWebClients() {
    binding.webView.webViewClient = object : WebViewClient() {
      override fun onPageFinished(view: WebView, url: String) {
        hideLoading()
      }
    }
    binding.webView.webChromeClient = object : WebChromeClient() {
      override fun onProgressChanged(view: WebView, newProgress: Int) {
        // Passes the progress on to the analytics tracker before this fragment's own check.
        Tracker.onProgressChanged(this, view, newProgress)
        // Both this check and onPageFinished can fire for one page, so hideLoading may run twice.
        // That is harmless because it nulls the handle after clearing it.
        if (newProgress == 100) {
          hideLoading()
        }
      }
    }
  }

  /**
   * Without a network the refresh indicator is reset here, because no page callback will come to
   * reset it.
   */
  private fun loadUrl() {
    val isNetworkConnected = NetworkStateUtils.isNetworkConnected(context)
    if (!isNetworkConnected) {
      ToastUtil.showToast(context, getString(R.string.net_unusable))
      binding.refreshLayout.isRefreshing = false
      return
    }
    showLoading()
    planetClassify?.url?.let {
      // The load goes through the tracker, which receives both the WebView and the URL.
      Tracker.loadUrl(binding.webView, it)
    }
  }

  private fun showLoading() {
    binding.progressBar.visibility = View.VISIBLE
    // The loading image is shown with this fragment as the lifecycle owner, and its request handle
    // is kept for hideLoading.
    loadingTarget = ImageLoader.with(this)
      .load(R.drawable.ic_h5_loading)
      .into(binding.progressImage)
  }

  private fun hideLoading() {
    binding.refreshLayout.isRefreshing = false
    binding.progressBar.visibility = View.GONE
    loadingTarget?.clear()
    loadingTarget = null
  }

  override fun trackParams(params: TrackParams) {
    planetClassify?.name?.let {
      // The tab name is the category name with "tab" appended, so "Games" gives "Gamestab";
      // nothing is set when the name is null.
      params.setTabName("${it}tab")
    }
  }
}
