/*
 * Shows a language picker dialog with a three-column grid of radio buttons and an "auto" radio
 * button that is hidden when type is 2. Choosing any button dismisses the dialog and passes the
 * chosen key and the dialog's type to the listener set through setListener. LanguageAdapter binds
 * each key in datas through VH. VH takes the display name from PageTransHelper.languageNames,
 * marks the recommended entry and checks the entry equal to checkedLanguage. selectLanguage
 * notifies only a listener that is present, so a selection made before setListener is called
 * reaches no one.
 */
package com.galtenor.kxqp.gs.gamelanguage

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.helper.PageTransHelper
import com.galtenor.kxqp.gs.util.DensityUtil

class LanguageSelectDialog(
    private val datas: List<String>,
    private val recommendLanguage: String,
    private var checkedLanguage: String,
    val type: Int
) : DialogFragment() {
    lateinit var languagelist: RecyclerView
    lateinit var languageAuto: RadioButton
    lateinit var back: View
    private var listener: OnLanguageSelectedListener? = null

    /**
     * With type 1 and no checked language, the recommended language becomes the checked one, so
     * the grid opens with it selected; other types keep the empty selection.
     */
    init {
        if (TextUtils.isEmpty(checkedLanguage) && type == 1) {
            checkedLanguage = recommendLanguage
        }
    }

    fun setListener(listener: OnLanguageSelectedListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.dialog_fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_select_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        languagelist = view.findViewById(R.id.language_list)
        languageAuto = view.findViewById(R.id.language_auto)

        if(type == 2) {
            languageAuto.visibility = View.GONE
        } else {
            languageAuto.visibility = View.VISIBLE
            // The auto button's String tag holds its language key, and the button starts checked
            // only when that key equals checkedLanguage.
            if (checkedLanguage == languageAuto.tag as String) {
                languageAuto.isChecked = true
            }
            // Only a change to checked triggers a selection; unchecking is ignored.
            languageAuto.setOnCheckedChangeListener { buttonView, isChecked ->
                if(isChecked) {
                    val tag = languageAuto.tag as String
                    selectLanguage(tag)
                }
            }
        }

        languagelist.layoutManager = GridLayoutManager(context, 3)

        // The adapter receives checkedLanguage as it stands now, after the init adjustment, and
        // keeps that value; context!! throws if the fragment has no context.
        val adapter = LanguageAdapter(context!!, datas, recommendLanguage, checkedLanguage)
        languagelist.adapter = adapter

        back = view.findViewById(R.id.back_to_select)
        back.setOnClickListener { dismissAllowingStateLoss() }
        adapter.setOnItemClickListener {
            selectLanguage(it)
        }
    }

    /**
     * The dialog is dismissed before the listener is notified, and the listener also receives the
     * type given at construction so it can tell which dialog produced the key.
     */
    fun selectLanguage(language: String) {
        dismissAllowingStateLoss()
        listener?.onLanguageSelected(language, type)
    }

    /**
     * Window settings are applied here because the dialog window exists by onStart: a 370dp width
     * converted to pixels, height wrapping the content, centered, a full dim behind it and a
     * transparent window background, so only the layout draws.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val layoutParams = window.attributes?.apply {
                width = DensityUtil.dip2px(context, 370f)
                height = WindowManager.LayoutParams.WRAP_CONTENT
                dimAmount = 1f
                gravity = Gravity.CENTER
            }
            window.attributes = layoutParams
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    interface OnLanguageSelectedListener {
        fun onLanguageSelected(language: String, type: Int)
    }

    class VH(val radioButton: RadioButton) : RecyclerView.ViewHolder(radioButton) {
        /**
         * Only keys found in PageTransHelper.languageNames set the text, tag and checked state;
         * for example, if key "x" equals recommendLanguage, its name is shown followed by (推荐).
         */
        fun bind(key: String, recommendLanguage: String, checkedLanguage: String) {
            if (PageTransHelper.languageNames.containsKey(key)) {
                val language = PageTransHelper.languageNames[key]
                if (key == recommendLanguage) {
                    radioButton.text = "$language(推荐)"
                } else {
                    radioButton.text = language
                }
                radioButton.tag = key
                radioButton.isChecked = key == checkedLanguage
            }
        }
    }

    class LanguageAdapter(val context: Context, private val datas: List<String>, private val recommendLanguage: String, private val checkedLanguage: String) : RecyclerView.Adapter<VH>() {
        private var onItemClick: ((String) -> Unit)? = null

        fun setOnItemClickListener(listener: ((String) -> Unit)?) {
            onItemClick = listener
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // The listener is cleared before bind sets isChecked, so checking a pre-selected or
            // recycled button during binding does not fire onItemClick and close the dialog.
            holder.radioButton.setOnCheckedChangeListener(null)
            holder.bind(datas[position], recommendLanguage, checkedLanguage)
            if (onItemClick != null) {
                holder.radioButton.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        // The tag is read when the event fires, so the click reports the key last
                        // bound to this holder.
                        val tag = holder.radioButton.tag as String
                        onItemClick?.invoke(tag)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        /**
         * Each cell is the RadioButton inflated from node_child, with 8dp of vertical padding
         * converted to pixels; the cast throws if that layout's root is not a RadioButton.
         */
        override fun onCreateViewHolder(container: ViewGroup, viewType: Int): VH {
            val radioButton = LayoutInflater.from(context).inflate(R.layout.node_child, container, false) as RadioButton
            val padding = DensityUtil.dip2px(context, 8f)
            radioButton.setPadding(0, padding, 0, padding)
            return VH(radioButton)
        }
    }
}
