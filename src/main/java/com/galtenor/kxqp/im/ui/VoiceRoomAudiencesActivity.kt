/*
 * Lets the user pick an audience member for a seat. The seat index comes in as an intent extra,
 * the view model loads the audience list, and tapping a member hands the seat and the user to
 * VoiceRoomHelper and closes the screen. Pull-to-refresh, retry and the first load all call the
 * same fetchAudiences. Load state drives both the refresh spinner and the adapter state, and each
 * new list replaces the old one through submitList.
 */
package com.galtenor.kxqp.im.ui

import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mibelor.ggspace.main.R
import com.mibelor.tuivoiceroom.model.entity.VoiceRoomUser
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.gs.base.FixedScaleActivity
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.im.VoiceRoomHelper
import com.galtenor.kxqp.im.adapter.VoiceRoomPickAudiencesAdapter
import com.galtenor.kxqp.im.vm.VoiceRoomAudiencesViewModel

class VoiceRoomAudiencesActivity : FixedScaleActivity() {

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(VoiceRoomAudiencesViewModel::class.java)
    }

    private lateinit var vRefresh: SwipeRefreshLayout
    private lateinit var rvContent: RecyclerView
    private var seatIndex = 0
    private var adapter: VoiceRoomPickAudiencesAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setLightMode(this)
        setContentView(R.layout.activity_voice_room_audiences)
        intent?.apply {
            // A null intent or a missing extra leaves seatIndex at 0.
            seatIndex = getIntExtra(EXTRA_SEAT_INDEX, 0)
        }

        initViews()
        observeData()

        // The first load starts only after the observers are attached.
        viewModel.fetchAudiences()
    }

    private fun initViews() {
        vRefresh = findViewById(R.id.v_refresh)
        rvContent = findViewById(R.id.rv_content)
        vRefresh.apply {
            // The spinner uses the theme's night color in night mode and a fixed green otherwise.
            setColorSchemeColors(
                if (ThemeColors.isNightMode(this@VoiceRoomAudiencesActivity)
                ) {
                    ThemeColors.nightColor
                } else {
                    Color.parseColor("#0F9D58")
                }
            )
            setOnRefreshListener {
                refreshData()
            }
        }
        adapter = VoiceRoomPickAudiencesAdapter().apply {
            setRetryListener {
                retryLoad()
            }
            // onItemClick ignores null data, so a tap without a user keeps the screen open.
            setItemClickListener { _, data ->
                onItemClick(data)
            }
            noLoadMore()
        }
        rvContent.apply {
            adapter = this@VoiceRoomAudiencesActivity.adapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    private fun refreshData() {
        viewModel.fetchAudiences()
    }

    private fun retryLoad() {
        viewModel.fetchAudiences()
    }

    private fun onItemClick(
        data: VoiceRoomUser?
    ) {
        data?.apply {
            // The seat is updated before finish, using the index read in onCreate.
            VoiceRoomHelper.updateUserState(seatIndex, this)
            finish()
        }
    }

    private fun observeData() {
        viewModel.getState().observe(this, Observer { loadState ->
            loadState?.apply {
                LoadingStateHelper.updateLoadState(vRefresh, adapter, loadState)
            }
        })
        viewModel.getAudiences().observe(this, Observer {
            adapter?.submitList(it)
        })
    }

    companion object {
        /**
         * Intent extra key for the seat index, read once in onCreate.
         */
        const val EXTRA_SEAT_INDEX = "seat_index"
    }
}
