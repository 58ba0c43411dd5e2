/*
 * Hosts a self-recommend switch, a type label, a link, a description and a retry/loading tip, and
 * keeps the type choice in an OnePickerViewModel obtained from the host activity. Turning the
 * switch on opens an OnePickerDialog over the list given to setTypes. The selection LiveData
 * observer then drives both the switch and the type label. So the switch listener, the type-label
 * click and the observer all route through the view model. setTypes also toggles the tip area,
 * which the retry click turns into a loading state before calling retryListener.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.base.OnRetryListener
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.CommunityWebHelper
import com.galtenor.kxqp.community.vm.OnePickerViewModel
import com.galtenor.kxqp.community.widgets.dialog.OnePickerDialog
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.util.ToastUtil

class SelfRecommendView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), View.OnClickListener {
    /**
     * Passed to CommunityWebHelper.openUrl when the link view is clicked; it stays null until
     * setLink is called.
     */
    private var link: String? = null
    /**
     * Options for the picker; when null or empty, the switch and the type label only show a toast
     * instead of opening the picker.
     */
    private var types: ArrayList<String>? = null
    /**
     * Last switch state the listener acted on; the listener returns early when the new state
     * equals it, so repeated callbacks for an unchanged state do nothing.
     */
    private var switchChecked = false

    /**
     * The context must resolve to a FragmentActivity or this cast throws; the activity also scopes
     * the view model, so views in the same activity get the same instance.
     */
    private val activity: FragmentActivity =
        ActivityUtils.toActivity(context) as FragmentActivity
    private val viewModel: OnePickerViewModel =
        ViewModelProviders.of(activity).get(OnePickerViewModel::class.java)
    /**
     * Built on the first picker request and reused for every later one.
     */
    private val pickerDialog by lazy(LazyThreadSafetyMode.NONE) { OnePickerDialog() }
    private val recommendSwitch: Switch
    private val typeView: TextView
    private val linkView: TextView
    private val descView: TextView
    private val tipView: TextView
    private val tipLayout: View
    private val retryView: View
    private val loadingView: View
    @JvmField
    var retryListener: OnRetryListener? = null
    private lateinit var selectionObserver: Observer<Any?>

    init {
        inflate(context, R.layout.view_self_recommend, this)
        recommendSwitch = findViewById(R.id.v_recommend_switch)
        typeView = findViewById(R.id.tv_recommend_type)
        typeView.setOnClickListener(this)
        linkView = findViewById(R.id.tv_recommend_link)
        linkView.setOnClickListener(this)
        descView = findViewById(R.id.tv_recommend_desc)
        tipView = findViewById(R.id.tv_recommend_tip)
        tipLayout = findViewById(R.id.v_recommend_tip)
        retryView = findViewById(R.id.v_recommend_retry)
        retryView.setOnClickListener(this)
        loadingView = findViewById(R.id.v_recommend_loading)

        recommendSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (switchChecked == isChecked) return@setOnCheckedChangeListener

            switchChecked = isChecked

            if (isChecked) {
                val types = types
                if (types == null || types.isEmpty()) {
                    // Setting it back to false runs this listener again with isChecked false,
                    // which differs from the switchChecked just stored, so it also calls
                    // viewModel.select(null).
                    recommendSwitch.isChecked = false
                    ToastUtil.showToast(context, "暂无可选类型")
                } else {
                    // A fresh switch-on always starts the picker at the first type.
                    pickerDialog.setStringArguments(types, 0)
                    pickerDialog.showIn(activity.supportFragmentManager)
                }
            } else {
                viewModel.select(null)
            }
        }
        // The activity is the lifecycle owner; the observer is removed while this view is
        // detached and registered again when it is attached.
        selectionObserver = Observer<Any?> {
            // A null value or one whose string form is empty counts as no selection: the switch
            // goes off and the label is hidden; any other value is shown through its toString().
            if (it == null || it.toString().isEmpty()) {
                recommendSwitch.isChecked = false
                typeView.text = ""
                typeView.visibility = View.GONE
            } else {
                recommendSwitch.isChecked = true
                typeView.text = it.toString()
                typeView.visibility = View.VISIBLE
            }
        }
        viewModel.selection.observe(activity, selectionObserver)
    }

    fun setDescText(desc: String?) {
        descView.text = desc
    }

    fun setDescText(resId: Int) {
        descView.setText(resId)
    }

    fun setLinkText(resId: Int) {
        linkView.setText(resId)
    }

    fun setLink(link: String?) {
        this.link = link
    }

    /**
     * Empty or null types show the retry button and tip and hide loading; a non-empty list hides
     * the whole tip area.
     */
    fun setTypes(types: ArrayList<String>?) {
        this.types = types
        if (types == null || types.isEmpty()) {
            loadingView.visibility = View.GONE
            retryView.visibility = View.VISIBLE
            tipLayout.visibility = View.VISIBLE
        } else {
            tipLayout.visibility = View.GONE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewModel.selection.observe(activity, selectionObserver)
    }

    override fun onDetachedFromWindow() {
        viewModel.selection.removeObserver(selectionObserver)
        super.onDetachedFromWindow()
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return

        when (v) {
            typeView -> {
                val types = types
                if (types == null || types.isEmpty()) {
                    ToastUtil.showToast(context, "暂无可选类型")
                } else {
                    // Reopens the picker on the type shown in the label, so the current choice
                    // stays highlighted.
                    pickerDialog.setStringArguments(
                        types, indexOfType(
                            typeView.text.toString()
                        )
                    )
                    pickerDialog.showIn(activity.supportFragmentManager)
                }
            }
            linkView -> {
                CommunityWebHelper.openUrl(activity, link)
            }
            retryView -> {
                // Swaps retry for the loading indicator before asking the listener to reload; a
                // later setTypes call settles the tip state.
                retryView.visibility = View.GONE
                loadingView.visibility = View.VISIBLE
                retryListener?.onRetry()
            }
        }
    }

    /**
     * Returns the position of an exact match in types, else 0; with types [a, b, c] and text "c"
     * the loop returns 2, and text "d" or an empty label gives 0.
     */
    private fun indexOfType(type: String?): Int {
        if (type == null || type.isEmpty()) return 0

        var index = 0
        types?.forEach {
            if (it == type) return index
            index++
        }
        return 0
    }
}
