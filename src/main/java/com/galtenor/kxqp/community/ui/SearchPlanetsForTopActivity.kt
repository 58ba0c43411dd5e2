/*
 * Puts a search box above one container that switches between two fragments: PlanetsForTopFragment
 * while the keyword is empty, and SearchPlanetsResultForTopFragment once it holds text. Each text
 * change or keyboard search action writes the text to SearchKeywordViewModel, and the activity's
 * observer of that keyword does the switch. Both fragments are built lazily from the top_ids extra
 * and reused on later switches. A non-null planet from AddTopPlanetViewModel ends the screen and
 * returns that planet to the caller under planet with RESULT_OK.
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
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.track.BaseTrackActivity
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.SoftKeyboardHelper
import com.galtenor.kxqp.community.vm.AddTopPlanetViewModel
import com.galtenor.kxqp.community.vm.SearchKeywordViewModel
import com.galtenor.kxqp.gs.ui.medal.ContextUtils

class SearchPlanetsForTopActivity : BaseTrackActivity(), View.OnClickListener {

    companion object

    private lateinit var searchInput: EditText
    private lateinit var clearView: View
    private lateinit var cancelView: View
    /**
     * Stays null until first shown, then is kept so that switching back reuses the same instance
     * instead of building a new one.
     */
    private var planetsFragment: PlanetsForTopFragment? = null
    private var resultFragment: SearchPlanetsResultForTopFragment? = null

    /**
     * Scoped to this activity; this class only observes its planet and never writes it.
     */
    private val topPlanetViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AddTopPlanetViewModel::class.java)
    }

    private val searchKeywordViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(SearchKeywordViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ContextUtils.setTransparent(this)
        ContextUtils.setDarkText(this)

        setContentView(R.layout.activity_search_planets_for_top)

        initViews()
        bindListeners()
        observeData()

        window.enterTransition = Fade()
        window.exitTransition = Fade()
    }

    /**
     * The planets fragment is put in the container right away, so the screen has content before
     * any keyword arrives.
     */
    private fun initViews() {
        cancelView = findViewById(R.id.tv_cancel)
        clearView = findViewById(R.id.iv_delete)
        searchInput = findViewById(R.id.et_search)
        showPlanetsFragment()
    }

    private fun showPlanetsFragment() {
        if (planetsFragment == null) {
            val topIds = intent?.getStringExtra("top_ids")
            planetsFragment = PlanetsForTopFragment.newInstance(topIds)
        }
        // Commits a replace on every call, even when this fragment is already in the container;
        // commit is asynchronous, so the swap lands on a later main-loop pass.
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, planetsFragment!!).commit()
    }

    private fun showResultFragment() {
        if (resultFragment == null) {
            val topIds = intent?.getStringExtra("top_ids")
            resultFragment = SearchPlanetsResultForTopFragment.newInstance(topIds)
        }
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, resultFragment!!).commit()
    }

    private fun bindListeners() {
        cancelView.setOnClickListener(this)
        clearView.setOnClickListener(this)
        searchInput.apply {
            // Consumes only the search action; other actions keep the default behaviour.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKeywordViewModel.setKeyword(searchInput.text.toString())
                    true
                } else {
                    false
                }
            }
            addTextChangedListener(object : TextWatcher {
                // Also runs for setText("") from the clear button, so clearing writes an empty
                // keyword and the observer switches back to the planets fragment. A null or empty
                // text hides the clear icon.
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        searchKeywordViewModel.setKeyword(it.toString())
                    }
                    clearView.visibility = if (s?.isEmpty() != false) View.GONE else View.VISIBLE
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }
    }

    private fun observeData() {
        searchKeywordViewModel.keyword.observe(this@SearchPlanetsForTopActivity, Observer {
            // Only null or "" shows the planets list; any other text, even " ", shows the results
            // fragment.
            if (it.isNullOrEmpty()) {
                showPlanetsFragment()
            } else {
                showResultFragment()
            }
        })
        // Null emissions are ignored. A planet hides the keyboard first, then must be Parcelable
        // to go into the result intent before the activity finishes.
        topPlanetViewModel.getPlanet().observe(this@SearchPlanetsForTopActivity, Observer {
            if (it != null) {
                // 隐藏键盘
                SoftKeyboardHelper.hideKeyboardForView(searchInput)
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("planet", it as Parcelable)
                })
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // Tracker logs every click, even those ClickGuard rejects as too fast.
        if (ClickGuard.isFastClick(v)) return
        if (v == clearView) {
            searchInput.setText("")
        } else if (v == cancelView) {
            SoftKeyboardHelper.hideKeyboardForView(searchInput)
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        searchInput.clearFocus()
        super.onBackPressed()
    }

    override fun trackParams(params: TrackParams) {
        // Gives the tracking base class a fixed page name.
        params.pageName("置顶搜索星球页")
    }

}
