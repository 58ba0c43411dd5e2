/*
 * Provides a search screen inside one planet, with a pager that holds a single article-results
 * tab. The planetId comes either from a query parameter of a VIEW intent or from an extra, and the
 * screen finishes at once when it is 0. Each text edit and each search action writes the keyword
 * into an activity-scoped SearchKeywordViewModel, which the result fragment observes. The root
 * view fades in and then opens the keyboard. Back and Cancel hide the keyboard and fade out, and
 * the activity finishes only when that fade ends. readPlanetId must run before bindViews because
 * setupViewPager builds the fragment from planetId.
 */
package com.galtenor.kxqp.community.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.track.BaseTrackActivity
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.SoftKeyboardHelper
import com.galtenor.kxqp.community.vm.SearchKeywordViewModel
import com.galtenor.kxqp.community.widgets.SegmentTabLayout
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.gs.util.NumberUtil
import androidx.viewpager2.adapter.FragmentStateAdapter

class SearchPlanetContentActivity : BaseTrackActivity(), View.OnClickListener {
    companion object {
        @JvmStatic
        fun start(context: Context, planetId: Int) {
            ActivityUtils.startActivity(context, SearchPlanetContentActivity::class.java) {
                it.putExtra("planetId", planetId)
            }
        }
    }

    private var planetId = 0
    private lateinit var rootView: ViewGroup
    private lateinit var cancelView: View
    private lateinit var clearView: View
    private lateinit var searchInput: EditText
    private lateinit var tabTypes: SegmentTabLayout
    private lateinit var contentPager: ViewPager2

    private val fragments = mutableListOf<Fragment>()
    private val titles = mutableListOf<String>()

    /**
     * Created on first use, without locking. Because it is scoped to this activity, the result
     * fragment's activity-scoped lookup returns the same instance.
     */
    private val keywordViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(SearchKeywordViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setDarkIcons(this)
        setContentView(R.layout.activity_search_planet_content)
        // When no valid planetId is found the activity is already finishing, and no views,
        // listeners or animation are set up.
        if (readPlanetId()) {
            bindViews()
            bindListeners()
            playEnterAnimation()
        }
    }

    /**
     * For a VIEW intent the planetId query parameter is parsed; for example, a query of
     * planetId=42 gives 42 and setup continues. Any other intent uses the extra, which defaults to
     * 0. A result of 0 finishes the activity and returns false.
     */
    private fun readPlanetId(): Boolean {
        intent?.also { intent ->
            if (Intent.ACTION_VIEW == intent.action) {
                intent.data?.also { data ->
                    planetId = NumberUtil.parseInt(data.getQueryParameter("planetId"))
                }
            } else {
                planetId = intent.getIntExtra("planetId", 0)
            }
        }
        return if (planetId == 0) {
            finish()
            false
        } else {
            true
        }
    }

    private fun bindViews() {
        rootView = findViewById(R.id.cl_root)
        cancelView = findViewById(R.id.tv_cancel)
        clearView = findViewById(R.id.iv_delete)
        searchInput = findViewById(R.id.et_search)
        tabTypes = findViewById(R.id.tab_types)
        contentPager = findViewById(R.id.vp_content)
        setupViewPager()
    }

    private fun setupViewPager() {
        // Builds the fragment list only once; a second call would otherwise add a duplicate
        // fragment and tab title.
        if (fragments.isNotEmpty()) {
            return
        }
        fragments.add(SearchArticleResultFragment.newInstance(planetId))
        titles.add(this.getString(R.string.article))

        tabTypes.setTabData(titles)
        // Returns the fragment instances built earlier instead of creating new ones, and the page
        // count follows the list size.
        contentPager.adapter = object : FragmentStateAdapter(this@SearchPlanetContentActivity) {
            // Returns the page fragment at the given position
            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }

            override fun getItemCount(): Int {
                return fragments.size
            }
        }
        // These two listeners keep the tab strip and the pager in step, whichever one the user
        // moves.
        tabTypes.setOnTabSelectListener { position ->
            contentPager.setCurrentItem(position)
        }
        contentPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabTypes.setCurrentTab(position)
            }
        })
    }

    private fun bindListeners() {
        cancelView.setOnClickListener(this)
        clearView.setOnClickListener(this)

        // The search action commits the current text as the keyword, and returning true consumes
        // the action. Other actions fall through.
        searchInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keywordViewModel.setKeyword(searchInput.text.toString())
                true
            } else {
                false
            }
        }

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Pushes the keyword on every edit, so results follow the typing. The clear button is
            // visible only while the text is non-empty.
            override fun afterTextChanged(s: Editable?) {
                s?.also {
                    keywordViewModel.setKeyword(it.toString())
                }
                clearView.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // The tracker records the click first; repeated fast clicks are then dropped.
        if (ClickGuard.isFastClick(v)) return
        when (v) {
            clearView -> {
                // Setting empty text fires afterTextChanged, which pushes an empty keyword and
                // hides the clear button.
                searchInput.setText("")
            }
            cancelView -> {
                onBackPressed()
            }
        }
    }

    /**
     * Does not call super; the activity finishes when the exit fade ends.
     */
    override fun onBackPressed() {
        playExitAnimation()
    }

    /**
     * Fades the root view to full opacity over 800 ms. onAnimationEnd also fires after a cancel,
     * so the flag keeps the keyboard from opening when the exit animation interrupts the fade.
     */
    private fun playEnterAnimation() {
        rootView.animate().also {
            it.alpha(1f)
                .setDuration(800)
                .setListener(object : AnimatorListenerAdapter() {
                    private var cancelled = false
                    override fun onAnimationCancel(animation: Animator) {
                        cancelled = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        if (!cancelled) {
                            SoftKeyboardHelper.showKeyboard(searchInput)
                        }
                    }
                })
        }.start()
    }

    private fun playExitAnimation() {
        SoftKeyboardHelper.hideKeyboardForView(searchInput)
        rootView.animate().also {
            // Cancels the running enter fade before its listener is replaced, so that listener
            // receives the cancel and skips showing the keyboard.
            it.cancel()
            it.alpha(0f)
                .setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    // Finishes only after the 300 ms fade to transparent completes.
                    override fun onAnimationEnd(animation: Animator) {
                        finish()
                    }
                })
        }.start()
    }

    override fun trackParams(params: TrackParams) {
        params.setPageName("\u661f\u7403\u5185\u5bb9\u641c\u7d22\u9875")
    }
}
