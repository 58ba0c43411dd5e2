/*
 * Search screen for voice rooms: the query text is pushed into a view model, and the view model's
 * status and data LiveData drive a list adapter. Every text change sends the query. The IME search
 * action and the adapter's retry button send the current text again. Views are bound in initViews
 * before listeners and observers are set up, because the listeners use those lateinit fields. The
 * keyboard opens half a second after creation and is hidden on pause and on cancel.
 */
package com.galtenor.kxqp.im.ui

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.Fade
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.base.MultiAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.helper.SoftKeyboardHelper
import com.galtenor.kxqp.gs.base.FixedScaleActivity
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.im.vm.SearchVoiceRoomViewModel

class SearchVoiceRoomActivity : FixedScaleActivity(), View.OnClickListener {

    /**
     * The lazy delegate is unsynchronized; it is first read from observeData and UI callbacks,
     * which all run on the main thread.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(SearchVoiceRoomViewModel::class.java)
    }

    private lateinit var root: ViewGroup
    private lateinit var vCancel: View
    private lateinit var vClear: View
    private lateinit var etSearch: EditText
    private var adapter: MultiAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setLightMode(this)
        setContentView(R.layout.activity_search_planets)

        // Order matters: bindListeners reads lateinit views assigned in initViews, and would throw
        // UninitializedPropertyAccessException if it ran first.
        initViews()
        bindListeners()
        observeData()

        window.enterTransition = Fade()
        window.exitTransition = Fade()

        // Focus and keyboard are requested 500 ms after creation, posted through the EditText,
        // rather than straight away inside onCreate.
        etSearch.postDelayed({
            etSearch.requestFocus()
            SoftKeyboardHelper.showKeyboard(etSearch)
        }, 500)
    }

    private fun initViews() {
        findViewById<View>(R.id.v_root).setBackgroundColor(Color.parseColor("#F6F7F9"))
        root = findViewById(R.id.cl_root)
        vCancel = findViewById(R.id.tv_cancel)
        vClear = findViewById(R.id.iv_delete)
        etSearch = findViewById(R.id.et_search)
        etSearch.setHint(R.string.search_voice_room_hint)
        // The anonymous subclass only swaps the empty-state layout; retry reruns the current query
        // and load-more is turned off.
        adapter = object : MultiAdapter() {
            override fun getEmptyLayoutRes(): Int {
                return R.layout.view_search_empty
            }
        }.apply {
            setRetryListener { performSearch() }
            noLoadMore()
        }
        findViewById<RecyclerView>(R.id.rv_content).apply {
            // The this@ qualifier is needed because, inside apply, a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@SearchVoiceRoomActivity.adapter
            layoutManager = LinearLayoutManager(this.context)
        }
    }

    private fun performSearch() {
        val text = etSearch.text.toString()
        viewModel.setQuery(text)
    }

    private fun bindListeners() {
        vCancel.setOnClickListener(this)
        vClear.setOnClickListener(this)
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Returning true consumes the search action; any other action returns false so
                // default handling goes on.
                performSearch()
                return@setOnEditorActionListener true
            }
            false
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.apply {
                    // Every edit sends a query, including clearing the field, so an empty string
                    // also reaches the view model.
                    viewModel.setQuery(this.toString())
                }
                // The clear icon shows only while there is text; setText("") from onClick lands
                // here and hides it again.
                vClear.visibility = if (!s.isNullOrEmpty()) View.VISIBLE else View.GONE
            }

        })
    }

    private fun observeData() {
        viewModel.getStatus().observe(this, Observer {
            if (it != null) {
                LoadingStateHelper.updateAdapterState(adapter, it)
            }
        })
        viewModel.getData().observe(this, Observer {
            adapter?.submitList(it)
        })
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // Tracking is recorded before the fast-click check, so repeat taps that get suppressed are
        // still tracked.
        if (ClickGuard.isFastClick(v)) {
            return
        }
        if (v == vClear) {
            etSearch.setText("")
        } else if (v == vCancel) {
            SoftKeyboardHelper.hideKeyboardForView(etSearch)
            // The keyboard is hidden before going back, and onBackPressed below also clears focus.
            onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        SoftKeyboardHelper.hideKeyboardForView(etSearch)
    }

    override fun onBackPressed() {
        etSearch.clearFocus()
        super.onBackPressed()
    }
}
