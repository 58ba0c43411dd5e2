/*
 * Lets the user search communities by typing, shows the matches in a two-column grid, and either
 * returns the picked community to the caller or opens its detail page. Each text change and the
 * keyboard's search action pass the current text to SearchPlanetsViewModel.setQuery. The activity
 * observes the view model's status to drive a loading and error overlay, and its data list to fill
 * CommunitiesAdapter. The for_result extra, read once in onCreate, decides what a click on a
 * result does.
 */
package com.galtenor.kxqp.community.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.transition.Fade
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.ActivitySearchPlanetsBinding
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.adapter.CommunitiesAdapter
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.adapter.helper.DefaultSpanSizeLookupHelper
import com.galtenor.kxqp.community.track.BaseTrackActivity
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.ProgressLoadingHelper
import com.galtenor.kxqp.community.helper.SoftKeyboardHelper
import com.galtenor.kxqp.community.vm.SearchPlanetsViewModel
import com.galtenor.kxqp.gs.callback3.UiCallback
import com.galtenor.kxqp.gs.ui.medal.ContextUtils

class SearchPlanetsActivity : BaseTrackActivity(), View.OnClickListener {

    companion object

    private lateinit var binding: ActivitySearchPlanetsBinding
    /**
     * Scoped to this activity through ViewModelProviders, so the same instance outlives
     * configuration changes; NONE skips locking because every use here runs in UI callbacks on the
     * main thread.
     */
    private val viewModel: SearchPlanetsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(SearchPlanetsViewModel::class.java)
    }
    private var adapter: CommunitiesAdapter? = null
    private var forResult = false
    /**
     * Built on the first status emission, which comes after binding is inflated; it overlays
     * searchRootLayout with an opaque white retry layout whose action button reruns the search
     * with whatever text the edit box holds then.
     */
    private val stateHelper: UiCallback by lazy(LazyThreadSafetyMode.NONE) {
        ProgressLoadingHelper(this).apply {
            attachView(binding.searchRootLayout, null)
            setActionListener(View.OnClickListener {
                viewModel.setQuery(binding.searchEdit.text.toString())
            })
            setRetryLayoutBackgroundColor(0xffffffff.toInt())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ContextUtils.setTransparent(this)
        ContextUtils.setDarkText(this)

        binding = ActivitySearchPlanetsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A null intent or a missing extra gives false, so clicks then open the detail page
        // instead of returning a result.
        forResult = intent?.getBooleanExtra("for_result", false) ?: false
        initRecyclerView()
        bindListeners()
        observeData()

        window.enterTransition = Fade()
        window.exitTransition = Fade()

        // In onCreate the edit box is not yet attached to a shown window, so focusing it and
        // opening the keyboard wait 500 ms.
        binding.searchEdit.apply {
            postDelayed(object : Runnable {
                override fun run() {
                    requestFocus()
                    SoftKeyboardHelper.showKeyboard(this@apply)
                }
            }, 500)
        }
    }

    private fun initRecyclerView() {
        adapter = CommunitiesAdapter().apply {
            // In result mode the item must be Parcelable, otherwise a Community; any other type
            // throws ClassCastException. The position argument is unused.
            setItemClickListener { position, item ->
                if (forResult) {
                    val intent = Intent()
                    intent.putExtra("key_community", item as Parcelable)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    CommunityDetailActivity.start(this@SearchPlanetsActivity, (item as Community).id)
                }
            }
        }
        binding.contentRecycler.apply {
            adapter = this@SearchPlanetsActivity.adapter
            layoutManager = DefaultSpanSizeLookupHelper.createGridManager(
                this@SearchPlanetsActivity, this@SearchPlanetsActivity.adapter, 2)
        }
    }

    private fun bindListeners() {
        binding.cancelText.setOnClickListener(this)
        binding.deleteImage.setOnClickListener(this)
        binding.searchEdit.apply {
            // Returning true consumes only the search action and sends the query again; any other
            // action falls through to the default handling.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    viewModel.setQuery(text.toString())
                    true
                } else {
                    false
                }
            }
            addTextChangedListener(object : TextWatcher {
                // Also fires for setText("") from the delete button, so clearing sends an empty
                // query. 8 and 0 are View.GONE and View.VISIBLE: the delete icon hides when the
                // text is empty.
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        viewModel.setQuery(it.toString())
                    }
                    binding.deleteImage.visibility = if (s.isNullOrEmpty()) 8 else 0
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
    }

    private fun observeData() {
        // Statuses 2 and 6 both show the error layout, each with its own message; any other value
        // leaves the overlay as it is.
        viewModel.getStatus().observe(this, Observer {
            when (it) {
                0 -> stateHelper.showToast(getString(R.string.loading3))
                2 -> stateHelper.showError(getString(R.string.recommend_nodata_try))
                1 -> stateHelper.onSuccess()
                6 -> stateHelper.showError(getString(R.string.search_empty))
            }
        })
        viewModel.getData().observe(this, Observer {
            // adapter is null only before initRecyclerView runs; submitList replaces the whole
            // shown list.
            adapter?.submitList(it)
        })
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // Tracker logs every click, even the ones ClickGuard then drops as too quick.
        if (ClickGuard.isFastClick(v)) return
        if (v == binding.deleteImage) {
            binding.searchEdit.setText("")
        } else if (v == binding.cancelText) {
            SoftKeyboardHelper.hideKeyboardForView(binding.searchEdit)
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // The edit box gives up focus before the activity starts finishing, so the same cleanup
        // happens for the system back key and the cancel button.
        binding.searchEdit.clearFocus()
        super.onBackPressed()
    }

    override fun trackParams(params: TrackParams) {
        // Gives the tracking base class a fixed page name.
        params.pageName("星球搜索页")
    }
}
