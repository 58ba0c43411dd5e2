/*
 * Bottom-anchored dialog fragment that shows and edits one game's display-enhancement options.
 * showIfAllowed opens it only for VIP users and otherwise sends them to the VIP mall; newInstance
 * passes the package and entrance through the fragment arguments. onViewCreated builds a
 * DisplayEnhancePresenter, picks a grid or list layout from the screen orientation, wires the main
 * switch and asks the presenter to load items. The presenter then drives the view through
 * loadData, setSwitchChecked and refreshItem. On dismiss, the fragment either calls
 * dismissCallback or resets the presenter itself.
 */
package com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance.bean.DisplayEnhanceItemBean
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.gs.util.VipUtil
import com.galtenor.kxqp.gs.view.other.SwitchButton
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

class DisplayEnhanceDialog : DialogFragment() {
    private lateinit var mRootView: View
    /**
     * These lazy lookups read mRootView, so they work only after onViewCreated has assigned it.
     */
    private val mDisplayEnhanceSwitch by lazy { mRootView.findViewById<SwitchButton>(R.id.display_enhance_switch_button) }
    private val mDisplayEnhanceSwitchParent by lazy { mRootView.findViewById<View>(R.id.switch_button_parent) }
    private val mDisplayEnhanceItems by lazy { mRootView.findViewById<RecyclerView>(R.id.display_enhance_items) }
    private var adapter: DisplayEnhanceAdapter? = null
    private var gamePkg = ""
    /**
     * 1 means the dialog was opened inside the game; this only changes the analytics button name.
     */
    private var enhanceEntrance = 0//入口

    /**
     * Assigned only when a package is present, which is why onDismiss checks isInitialized before
     * releasing.
     */
    private lateinit var mPresenter: DisplayEnhancePresenter

    companion object Factory {
        private const val TAG = "DisplayEnhanceDialog"
        private const val KEY_ENHANCE = "key_enhance"
        private const val PKG_KEY = "key_pkg"

        /**
         * @param entrance 入口，1 表示游戏内
         */
        @JvmStatic
        @JvmOverloads
        fun showIfAllowed(context: Context, fragmentManager: FragmentManager, pkg: String, entrance: Int = 0): DisplayEnhanceDialog? {
            // Stays null for non-VIP users, so callers must handle a null result.
            var dialog: DisplayEnhanceDialog? = null
            //判断是否是VIP，是否显示弹窗
            if (UserInfoHelper.getInstance().isVip(context)) {
                dialog = newInstance(pkg, entrance)
                dialog.show(fragmentManager, "")
            } else {
                VipUtil.openGameMallVip(context)
            }
            return dialog
        }

        @JvmStatic
        fun newInstance(pkg: String, entrance: Int): DisplayEnhanceDialog {
            val dialog = DisplayEnhanceDialog()
            val args = Bundle()
            args.putInt(KEY_ENHANCE, entrance)
            args.putString(PKG_KEY, pkg)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_display_enhance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        if (args != null) {
            enhanceEntrance = args.getInt(KEY_ENHANCE)
            gamePkg = args.getString(PKG_KEY, "")
        }
        val orientation = resources.configuration.orientation
        Log.d(
            TAG, "onViewCreated:orientation=" + orientation
                    + ",entrance=" + enhanceEntrance
                    + ", pkg=" + gamePkg
        )
        // With no package, the fragment removes itself and returns before mRootView and mPresenter
        // are set.
        if (TextUtils.isEmpty(gamePkg)) {
            val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
            fragmentTransaction?.remove(this)?.commitAllowingStateLoss()
            return
        }
        mRootView = view
        mPresenter = DisplayEnhancePresenter(this, gamePkg)
        // Landscape shows the items in two columns; portrait shows a single-column list.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            mDisplayEnhanceItems.layoutManager = GridLayoutManager(view.context, 2)
        } else {
            mDisplayEnhanceItems.layoutManager = LinearLayoutManager(view.context)
        }
        mDisplayEnhanceSwitchParent.setOnClickListener {
            // The switch is toggled first, so the presenter and the analytics event both see the
            // new state; for example, going from off to on reports "打开画面增强".
            mDisplayEnhanceSwitch.toggle(false)
            mPresenter.refreshChecked(mDisplayEnhanceSwitch.isChecked)
            val biEvent = BiEventClick()
            biEvent.current_page = "启动页"
            biEvent.page_type = "弹窗"
            if (enhanceEntrance == 1) {
                biEvent.button_name = "游戏内_画面增强弹窗_画面增强开关按钮"
            } else {
                biEvent.button_name = "启动页_画面增强弹窗_画面增强开关按钮"
            }
            biEvent.button_function =
                if (mDisplayEnhanceSwitch.isChecked) "打开画面增强" else "关闭画面增强"
            biEvent.game_name = gamePkg
            biEvent.set__items(
                "game",
                gamePkg
            )
            BiUploadHelper.getInstance().reportClick(biEvent)
        }
        // Passes each checked change reported by the switch on to the presenter.
        mDisplayEnhanceSwitch.setOnCheckedChangeListener { _, isChecked ->
            mPresenter.setMainSwitch(isChecked)
        }
        // Items load only while the fragment is attached to an activity.
        activity?.let { mPresenter.loadItems(it) }
    }

    fun loadData(data: List<DisplayEnhanceItemBean>?) {
        // A null or empty list is ignored, and whatever the adapter already shows stays.
        if (data.isNullOrEmpty()) {
            Log.d(TAG, "onLoadData:data is null or empty")
            return
        }
        // The first non-empty list creates the adapter, wired to the presenter's click handlers;
        // later lists replace its data.
        if (adapter == null) {
            adapter =
                DisplayEnhanceAdapter(requireContext(), data.toMutableList(), mPresenter::onItemClicked, mPresenter::onSubItemClicked)
            mDisplayEnhanceItems.adapter = adapter
        } else {
            adapter?.setNewData(data)
        }
    }

    fun setSwitchChecked(isChecked: Boolean) {
        mDisplayEnhanceSwitch.isChecked = isChecked
    }

    /**
     * Returns a new list, which is empty until an adapter exists, so callers can change it without
     * affecting the adapter.
     */
    fun getAllItems(): MutableList<DisplayEnhanceItemBean> {
        val list = mutableListOf<DisplayEnhanceItemBean>()
        adapter?.let {
            list.addAll(it.allData)
        }
        return list
    }

    fun refreshItem(itemBean: DisplayEnhanceItemBean?) {
        // Posted to the RecyclerView's queue so the refresh runs after the current event or layout
        // pass.
        mDisplayEnhanceItems.post {
            updateItem(this, itemBean)
        }
    }

    private fun updateItem(
        dialog: DisplayEnhanceDialog,
        itemBean: DisplayEnhanceItemBean?,
    ) {
        dialog.adapter?.let {
            if (itemBean != null) {
                it.refreshItem(itemBean)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Done in onStart because the dialog window exists by then; it spans the full screen width
        // and is as tall as its content.
        dialog?.window?.setLayout(resources.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    var dismissCallback: ((DisplayEnhanceDialog) -> Unit)? = null
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A set callback replaces the default release, so whoever sets it takes over releasing the
        // presenter.
        if (dismissCallback == null) {
            if (::mPresenter.isInitialized) release()
        } else {
            dismissCallback?.invoke(this)
        }
    }

    fun release() {
        // Requires mPresenter to be initialized, which onDismiss checks before calling this.
        mPresenter.reset()
    }

    fun isSwitchOn(): Boolean {
        // Reads the presenter, so it is valid only after onViewCreated has run with a package.
        return mPresenter.isEnabled()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        window?.setWindowAnimations(R.style.pop_window_translate_animation);
        val layoutParams = window?.attributes
        // Anchors the window to the bottom at full width, matching the slide animation set above.
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        return dialog
    }
}
