/*
 * Builds a store screen with a back button, a title and a vertical CellLayout list, and tags
 * itself "game_store_view". The owner supplies the CellLayoutAdapter through setCellAdapter, and
 * cell taps are handed back to that adapter. A back click posts closeMsg on RxBus when it is set.
 * The companion keeps one saved systemUiVisibility for all instances. setLightStatusBar saves the
 * current flags and then turns on light status bar icons, and restoreSystemUi writes the saved
 * flags back once and clears them to -1.
 */
package com.galtenor.kxqp.gs.ui.abtestap.ui

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayout
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayoutAdapter

/**
 * 游戏商店列表view
 *
 */
class GameStoreListLayout : LinearLayout, View.OnClickListener, CellLayoutAdapter.OnCellLayoutClickListener {

    var viewRoot: View? = null
    var cellLayout: CellLayout? = null
    var mAdapter: CellLayoutAdapter? = null
    var ivBack: View? = null
    var tvTitle: TextView? = null
    var closeMsg: String? = null


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // All constructors end up here, so the children exist as soon as the view is constructed.
        initView()
        tag = "game_store_view"
    }

    fun initView() {
        viewRoot = LayoutInflater.from(context)
            .inflate(R.layout.dialog_game_launcher_store, this, true)
        ivBack = viewRoot!!.findViewById(R.id.store_game_back)
        tvTitle = viewRoot!!.findViewById(R.id.store_game_title)
        cellLayout = viewRoot!!.findViewById(R.id.store_app_list)
        cellLayout?.layoutManager =
            object : LinearLayoutManager(context) {}
        // The title also routes clicks to onClick, but the when below only acts on ivBack, so a
        // title click is tracked and nothing else.
        ivBack!!.setOnClickListener(this)
        tvTitle!!.setOnClickListener(this)
    }

    fun setCellAdapter(adapter: CellLayoutAdapter) {
        mAdapter = adapter
        cellLayout?.adapter = adapter
        cellLayout?.adapter?.notifyDataSetChanged()
    }

    fun getGameStoreLayout(): CellLayout? {
        return cellLayout
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        when (v) {
            // The when compares views by identity. The close message is posted only if the owner
            // set a non-empty closeMsg.
            ivBack -> if (!TextUtils.isEmpty(closeMsg)) {
                RxBus.getInstance().post(
                    closeMsg
                )
            }
        }
    }

    override fun onCellLayoutOnClick(v: View?, pos: Int) {
        // A tap on a cell is forwarded to the adapter's handleLongPress with false as the last
        // argument. A null view passes a null context.
        mAdapter?.handleLongPress(v?.context, v, pos, false)
    }

    companion object {
        /**
         * -1 means nothing is saved. Because this lives in the companion, one value is shared by
         * every instance and activity.
         */
        private var savedUiVisibility = -1
        fun setSavedUiVisibility(savedUiVisibility: Int) {
            Companion.savedUiVisibility = savedUiVisibility
        }

        fun getSavedUiVisibility(): Int {
            return savedUiVisibility
        }

        fun setLightStatusBar(activity: Activity) {
            if (activity.window == null || activity.window.decorView == null) return
            val decorView = activity.window.decorView
            // Below API 23 both status bar methods do nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val systemVisibility = decorView.systemUiVisibility
                // The flags are saved before any change, even if the light bit is already set, so
                // a restore brings back exactly the earlier state. Calling this twice without a
                // restore overwrites the first saved value with the already light flags.
                setSavedUiVisibility(systemVisibility)
                // 状态栏图标黑色
                if (systemVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                    // OR keeps all other flags, and the write is skipped when the bit is already
                    // present.
                    val vis = systemVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    decorView.systemUiVisibility = vis
                }
            }
        }

        fun restoreSystemUi(activity: Activity) {
            if (activity.window == null || activity.window.decorView == null) return
            val decorView = activity.window.decorView
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Restoring only happens after a save. Resetting to -1 makes a second restore a
                // no-op.
                if (getSavedUiVisibility() != -1) {
                    decorView.systemUiVisibility = getSavedUiVisibility()
                    setSavedUiVisibility(-1)
                }
            }
        }
    }
}
