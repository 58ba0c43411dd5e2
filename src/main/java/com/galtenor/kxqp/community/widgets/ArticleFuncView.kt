/*
 * A bottom toolbar for a rich-text article editor. Each button either acts on richEditor directly
 * (bold), reports a code to funcListener (image 1, video 2, at 3), or swaps one panel into
 * funcContainer (emoji, text colors, more functions with dividers, self-recommend). Showing a
 * panel hides the keyboard and sets the window to ADJUST_NOTHING. Opening the keyboard or calling
 * showContainer switches back to ADJUST_RESIZE, and hides a visible container 200 ms later. The
 * panelShown flag links showContainer, resetPanelState and the keyboard helpers. The host must
 * assign richEditor and enable the buttons, and the context must resolve to a FragmentActivity or
 * construction fails on the cast.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import androidx.core.view.postDelayed
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.ArticleDividersAdapter
import com.galtenor.kxqp.community.adapter.ArticleMoreFuncAdapter
import com.galtenor.kxqp.community.adapter.ArticleTxtColorsAdapter
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2
import com.galtenor.kxqp.community.adapter.base.OnRetryListener
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.CommunityHelper2
import com.galtenor.kxqp.community.helper.LinkDialogs
import com.galtenor.kxqp.community.helper.SoftKeyboardHelper
import com.galtenor.kxqp.community.model.entity.ArticleMoreFunc
import com.galtenor.kxqp.community.rich.h5.RichEditor
import com.galtenor.kxqp.community.vm.ArticleRecommendTypesViewModel
import com.galtenor.kxqp.community.vm.OnePickerViewModel
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog
import com.galtenor.kxqp.community.widgets.dialog.TwoEditDialog
import com.galtenor.kxqp.emoji.Emoji
import com.galtenor.kxqp.emoji.EmojiCategoryAdapter
import com.galtenor.kxqp.emoji.EmojiClickListener
import com.galtenor.kxqp.emoji.EmojiManager
import com.galtenor.kxqp.emoji.EmojiPagerAdapter
import com.galtenor.kxqp.emoji.FaceInputView
import com.galtenor.kxqp.gs.ui.medal.ContextUtils
import com.galtenor.kxqp.util.ToastUtil

class ArticleFuncView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs),
    View.OnClickListener {

    companion object {
        private const val TAG = "ArticleFuncView"

        /**
         * Each entry is passed unchanged to insertHorizontalRule when picked in dividerList.
         */
        private val DIVIDER_URLS = listOf(
            "https://cdn.sample.example/opweb/app-edit/divider-type1.png",
            "https://cdn.sample.example/opweb/app-edit/divider-type2.png",
            "https://cdn.sample.example/opweb/app-edit/divider-type3.png",
            "https://cdn.sample.example/opweb/app-edit/divider-type4.png",
            "https://cdn.sample.example/opweb/app-edit/divider-type5.png"
        )

        /**
         * Order matters: setDecorations turns a color tag into its index here, and index 0 is also
         * the fallback selection when no tag matches.
         */
        private val TEXT_COLORS = listOf(
            "#333333", "#0dade8", "#9be31d", "#1ee2bc", "#f9e232",
            "#fec013", "#f76149", "#f060a7", "#d8d8d8"
        )
    }

    /**
     * Source-only marker for the Int passed to onFuncSelected; nothing checks the value, and
     * onClick sends only 1, 2 or 3.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Func

    /**
     * Set by showContainer and cleared only by resetPanelState; while true, openEditorKeyboard
     * does nothing and hideEditorKeyboard actually hides the keyboard.
     */
    private var panelShown = false

    /**
     * Every use is null-safe, so while this is unset, emoji, color, divider, link and bold actions
     * silently do nothing.
     */
    @JvmField
    var richEditor: RichEditor? = null
    private val emojiInputView: FaceInputView = FaceInputView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setEmojiPagerAdapter(EmojiPagerAdapter().apply { categories = EmojiManager.categories })
        setCategoryAdapter(EmojiCategoryAdapter().apply { items = EmojiManager.categories })
        onEmojiClickListener = object : EmojiClickListener {
            override fun onEmojiClicked(emoji: Emoji) {
                emoji?.let {
                    richEditor?.insertEmote(emoji.key, emoji.value, emoji.height)
                }
            }

            override fun onDeleteClicked() {
                // TextUtils.isEmpty also treats a null editor or null html as empty, so no delete
                // key is sent then.
                if (TextUtils.isEmpty(richEditor?.html)) {
                    Log.e(TAG, "onEmojiDelete: richEditor is empty")
                    return
                }
                // Only a key-down DEL is dispatched, so the editor handles it like a single
                // backspace press.
                richEditor?.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            }
        }
    }

    /**
     * Picking a color applies it and then tries to reopen the keyboard, but that is ignored while
     * panelShown is true.
     */
    private val txtColorAdapter = ArticleTxtColorsAdapter().apply {
        setColors(TEXT_COLORS)
        clickListener = OnItemClickListener2 { _, color ->
            if (color != null) {
                richEditor?.setTextColor(color)
                openEditorKeyboard()
            }
        }
    }

    /**
     * Six columns: the nine TEXT_COLORS lay out as one row of 6 and one of 3.
     */
    private val txtColorList = RecyclerView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutManager = GridLayoutManager(context, 6)
        adapter = txtColorAdapter
    }

    private val dividerList = RecyclerView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutManager = LinearLayoutManager(context)
        adapter = ArticleDividersAdapter().apply {
            items = DIVIDER_URLS
            listener = OnItemClickListener2 { _, divider ->
                if (divider != null) {
                    richEditor?.insertHorizontalRule(divider)
                }
            }
        }
    }

    /**
     * Two entries, func 4 (link) and 5 (divider), sit in a single row of the 4-column grid.
     * Choosing 5 replaces this list with dividerList in the same container.
     */
    private val moreFuncList = RecyclerView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutManager = GridLayoutManager(context, 4)
        adapter = ArticleMoreFuncAdapter().apply {
            setItems(
                listOf(
                    ArticleMoreFunc(
                        4,
                        context.getString(R.string.community_add_link),
                        R.drawable.ic_community_add_link
                    ),
                    ArticleMoreFunc(
                        5,
                        context.getString(R.string.community_add_line),
                        R.drawable.ic_community_add_line
                    )
                )
            )
            clickListener = OnItemClickListener2 { _, item ->
                when (item?.func) {
                    4 -> openLinkDialog()
                    5 -> showInContainer(dividerList)
                }
            }
        }
    }

    /**
     * The description is formatted with the community name, and a retry reloads the recommend
     * types.
     */
    private val selfRecommendView = SelfRecommendView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setDescText(String.format(context.getString(R.string.article_recommend_desc), CommunityHelper2.getCommunityName()))
        setLinkText(R.string.article_recommend_link)
        setLink("https://m.sample.example/opActivity/comtentRecStand/")
        retryListener = OnRetryListener { requestRecommendTypes() }
    }

    private val activity =
        ContextUtils.toActivity(context) as FragmentActivity
    /**
     * Both view models are scoped to the activity, so other parts of the same activity share these
     * instances and their LiveData.
     */
    private val recommendTypesViewModel = ViewModelProviders.of(activity).get(
        ArticleRecommendTypesViewModel::class.java
    )
    private val onePickerViewModel =
        ViewModelProviders.of(activity).get(OnePickerViewModel::class.java)

    private val addFaceButton: ImageView
    private val addImgButton: ImageView
    private val addVideoButton: ImageView
    private val addAtButton: ImageView
    private val boldButton: ImageView
    private val txtColorButton: ImageView
    private val addMoreButton: ImageView
    private val selfRecommendButton: ImageView
    private val funcContainer: ViewGroup
    /**
     * Shared by the add and edit link dialogs. A non-http URL shows a toast and resets the dialog
     * buttons; otherwise the link is inserted with inputOne as its text and the dialog is
     * confirmed.
     */
    private val linkCallback: TwoEditDialog.TwoEditCallback by lazy(LazyThreadSafetyMode.NONE) {
        object : TwoEditDialog.TwoEditCallback() {
            override fun onSubmit(inputOne: String?, inputTwo: String, callback: OneEditDialog.ButtonCallback?) {
                if (!LinkDialogs.isHttpUrl(inputTwo)) {
                    ToastUtil.show(activity, context.getString(R.string.article_add_link_error_tip))
                    callback?.onReset()
                    return
                }
                richEditor?.insertLink(inputOne, inputTwo)
                callback?.onConfirm()
            }
        }
    }

    interface FuncListener {
        fun onFuncSelected(@Func func: Int)
    }

    @JvmField
    var funcListener: FuncListener? = null

    /**
     * The layout must be inflated before the findViewById calls. Buttons start disabled until the
     * host calls setFuncButtonsEnabled(true). Both observers follow the activity lifecycle, not
     * this view's.
     */
    init {
        inflate(context, R.layout.view_article_func, this)

        addFaceButton = findViewById(R.id.v_add_face)
        addImgButton = findViewById(R.id.v_add_img)
        addVideoButton = findViewById(R.id.v_add_video)
        addAtButton = findViewById(R.id.v_add_at)
        boldButton = findViewById(R.id.v_bold)
        txtColorButton = findViewById(R.id.v_change_txt_color)
        addMoreButton = findViewById(R.id.v_add_more)
        selfRecommendButton = findViewById(R.id.v_self_recommend)
        funcContainer = findViewById(R.id.fl_container)

        addFaceButton.setOnClickListener(this)
        addImgButton.setOnClickListener(this)
        addVideoButton.setOnClickListener(this)
        addAtButton.setOnClickListener(this)
        boldButton.setOnClickListener(this)
        txtColorButton.setOnClickListener(this)
        addMoreButton.setOnClickListener(this)
        selfRecommendButton.setOnClickListener(this)
        setFuncButtonsEnabled(false)
        recommendTypesViewModel.types.observe(activity, Observer { selfRecommendView.setTypes(it) })
        // Any non-empty selection marks the self-recommend button selected. This is the only place
        // that sets that button's selection.
        onePickerViewModel.selection.observe(activity, Observer {
            selfRecommendButton.isSelected = it?.toString().isNullOrEmpty().not()
        })
    }

    /**
     * Each click is tracked first, and rapid repeats are then dropped by ClickGuard. Panel buttons
     * do nothing when their panel is already visible. The face button is the exception: a second
     * tap tries to bring the keyboard back.
     */
    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) {
            return
        }
        when (v) {
            addFaceButton -> {
                if (emojiInputView.isShown) {
                    openEditorKeyboard()
                } else {
                    updateButtonSelection(v)
                    showInContainer(emojiInputView)
                }
            }
            addImgButton -> {
                funcListener?.onFuncSelected(1)
            }
            addVideoButton -> {
                funcListener?.onFuncSelected(2)
            }
            addAtButton -> {
                funcListener?.onFuncSelected(3)
            }
            boldButton -> {
                richEditor?.setBold()
            }
            txtColorButton -> {
                if (!txtColorList.isShown) {
                    updateButtonSelection(v)
                    showInContainer(txtColorList)
                }
            }
            addMoreButton -> {
                // While dividers are showing, this button goes back to the more-function list
                // without changing selection, because it is already selected.
                if (dividerList.isShown) {
                    showInContainer(moreFuncList)
                } else {
                    if (!moreFuncList.isShown) {
                        updateButtonSelection(v)
                        showInContainer(moreFuncList)
                    }
                }
            }
            selfRecommendButton -> {
                if (!selfRecommendView.isShown) {
                    // Types are reloaded every time the panel is opened, not cached here.
                    recommendTypesViewModel.loadTypes()
                    updateButtonSelection(v)
                    showInContainer(selfRecommendView)
                }
            }
        }
    }

    fun setChangeTxtColorVisible(visible: Boolean) {
        txtColorButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Resizes the container only for a positive height that differs from the current one, so
     * showContainer(0) keeps the old height. Only the first call after resetPanelState sets
     * panelShown, restores ADJUST_RESIZE (hiding a visible container after 200 ms) and clears all
     * button selection.
     */
    fun showContainer(height: Int) {
        if (height > 0 && height != funcContainer.layoutParams.height) {
            funcContainer.layoutParams.height = height
            funcContainer.requestLayout()
        }

        if (panelShown) {
            return
        }

        panelShown = true
        applySoftInputModeDelayed()
        updateButtonSelection(null)
    }

    fun resetPanelState() {
        if (panelShown) {
            panelShown = false
        }
    }

    /**
     * Image and video also need their own flags, so setFuncButtonsEnabled(true) with imgFuncEnable
     * false leaves image disabled. The self-recommend button is not touched here.
     */
    fun setFuncButtonsEnabled(enabled: Boolean) {
        addFaceButton.isEnabled = enabled
        addImgButton.isEnabled = enabled && imgFuncEnable
        addVideoButton.isEnabled = enabled && videoFuncEnable
        addAtButton.isEnabled = enabled
        boldButton.isEnabled = enabled
        txtColorButton.isEnabled = enabled
        addMoreButton.isEnabled = enabled
    }

    /**
     * Tags describe the formatting at the cursor: "bold" selects the bold button, and any other
     * tag is matched case-sensitively against TEXT_COLORS. The last matching tag wins and no match
     * means index 0. For example, ["bold", "#f76149"] selects bold and color 6, while "#F76149"
     * would fall back to 0.
     */
    fun setDecorations(decorations: List<String>?) {
        Log.e(TAG, "setDecorations: $decorations")
        if (decorations.isNullOrEmpty()) {
            setSelectedIfChanged(boldButton, false)
            txtColorAdapter.setSelectedPosition(0)
            return
        }

        var isBold = false
        var nearToIndex = 0
        decorations.forEach { tag ->
            if (TextUtils.equals(tag, "bold")) {
                isBold = true
            } else {
                TEXT_COLORS.forEachIndexed { index, color ->
                    if (TextUtils.equals(tag, color)) {
                        nearToIndex = index
                    }
                }
            }
        }

        setSelectedIfChanged(boldButton, isBold)
        txtColorAdapter.setSelectedPosition(nearToIndex)
    }

    /**
     * Leaves at most one of these five buttons selected, and null clears them all. Image, bold and
     * self-recommend are never changed here.
     */
    private fun updateButtonSelection(view: View?) {
        setSelectedIfChanged(addFaceButton, view == addFaceButton)
        setSelectedIfChanged(addVideoButton, view == addVideoButton)
        setSelectedIfChanged(addAtButton, view == addAtButton)
        setSelectedIfChanged(txtColorButton, view == txtColorButton)
        setSelectedIfChanged(addMoreButton, view == addMoreButton)
    }

    /**
     * Writes the state only when it differs from the current one.
     */
    private fun setSelectedIfChanged(view: View, selected: Boolean) {
        if (view.isSelected != selected) {
            view.isSelected = selected
        }
    }

    /**
     * The container holds at most one child. A view that is already the child is not re-added. The
     * view is hidden and then made visible with the animation set, so the slide-in plays each
     * time. Hiding the keyboard with ADJUST_NOTHING keeps the window from resizing while the panel
     * takes its place.
     */
    private fun showInContainer(v: View) {
        v.visibility = View.GONE
        if (funcContainer.childCount > 0) {
            if (v != funcContainer[0]) {
                funcContainer.removeAllViews()
                funcContainer.addView(v)
            }
        } else {
            funcContainer.addView(v)
        }

        funcContainer.visibility = View.VISIBLE
        v.animation = AnimationUtils.loadAnimation(context, R.anim.bottom_ok_in)
        v.visibility = View.VISIBLE
        hideEditorKeyboard()
    }

    /**
     * Removing the children means the next showInContainer adds its view again.
     */
    private fun hideContainer() {
        if (funcContainer.visibility == View.VISIBLE) {
            funcContainer.visibility = View.GONE
            funcContainer.removeAllViews()
        }
    }

    /**
     * Does nothing while panelShown is true.
     */
    private fun openEditorKeyboard() {
        if (panelShown) {
            // ignore
        } else {
            richEditor?.requestFocus()
            SoftKeyboardHelper.showKeyboard(richEditor)
            applySoftInputModeDelayed()
        }
    }

    /**
     * With the container visible, hiding it and switching to ADJUST_RESIZE are both deferred 200
     * ms; otherwise the mode changes at once.
     */
    private fun applySoftInputModeDelayed() {
        if (funcContainer.visibility == View.VISIBLE) {
            postDelayed(200) {
                hideContainer()
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        } else {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    /**
     * The keyboard is hidden only while panelShown is true, but the ADJUST_NOTHING mode is applied
     * either way.
     */
    private fun hideEditorKeyboard() {
        if (panelShown) {
            SoftKeyboardHelper.hideKeyboardForView(richEditor)
        }
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    /**
     * STATE_UNCHANGED is ORed in so only the adjust behaviour changes, e.g. ADJUST_RESIZE 0x10
     * becomes 0x11. The window is updated only when its full current mode differs.
     */
    private fun setSoftInputMode(softInputMode: Int) {
        val editModeFixed = softInputMode or WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        if (activity.window.attributes.softInputMode != editModeFixed) {
            activity.window.setSoftInputMode(editModeFixed)
        }
    }

    private fun openLinkDialog() {
        LinkDialogs.showAddLinkDialog(activity, linkCallback)
    }

    /**
     * Opens the edit-link dialog prefilled with the given URL and text, and submits through the
     * same linkCallback as adding a link.
     */
    fun showAddLinkDialog(setLatexUrl: String?, setLatexTex: String?) {
        LinkDialogs.showEditLinkDialog(activity, setLatexUrl, setLatexTex, linkCallback)
    }

    private fun requestRecommendTypes() {
        recommendTypesViewModel.loadTypes()
    }

    /**
     * Also true while the container is INVISIBLE; only GONE counts as hidden.
     */
    val isContainerShown: Boolean
        get() = funcContainer.visibility != View.GONE

    /**
     * Disabling takes effect on the button at once. Enabling only updates the button while the
     * editor has focus; otherwise the flag is stored and applied by the next
     * setFuncButtonsEnabled(true).
     */
    var imgFuncEnable = true
        set(enabled) {
            if (field == enabled) {
                return
            }
            field = enabled
            if (enabled && richEditor?.hasFocus() != true) {
                return
            }
            addImgButton.isEnabled = enabled
        }

    /**
     * Same rule as imgFuncEnable, applied to the video button.
     */
    var videoFuncEnable = true
        set(enabled) {
            if (field == enabled) {
                return
            }
            field = enabled
            if (enabled && richEditor?.hasFocus() != true) {
                return
            }
            addVideoButton.isEnabled = enabled
        }
}
