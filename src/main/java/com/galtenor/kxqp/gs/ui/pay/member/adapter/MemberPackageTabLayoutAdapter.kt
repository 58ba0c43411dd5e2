/*
 * Builds the title views for a pager's tab strip and styles each tab's text by the current TabType
 * and by whether the tab is drawn selected. The selected and unselected callbacks both lead into
 * createTabView, which reuses or inflates a row, sets the title, size and weight, then picks the
 * color and alpha for the type. Building a selected tab also records its position and notifies the
 * tab-select listener.
 */
package com.galtenor.kxqp.gs.ui.pay.member.adapter

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bitmap.ui.imp.MyPagerAdapter2

class MemberPackageTabLayoutAdapter(
    fragment: Fragment,
    fragmentList: List<Fragment>,
    titleList: List<String>
) : MyPagerAdapter2(fragment, fragmentList, titleList) {

    /**
     * Read on each tab build, so a new type set through setType styles only tabs built after that.
     */
    var tabType: TabType = TabType.TYPE_MAIN

    /**
     * The tab last built as selected; the tab views themselves follow the tab layout's cursor.
     */
    var selectedPosition: Int = 0

    override fun getSelectedView(position: Int, parent: ViewGroup?, convertView: View?): View {
        return createTabView(position, parent, convertView, true)
    }

    override fun getUnselectedView(position: Int, parent: ViewGroup?, convertView: View?): View {
        return createTabView(position, parent, convertView, false)
    }

    private fun createTabView(
        position: Int,
        parent: ViewGroup?,
        convertView: View?,
        isSelect: Boolean
    ): View {
        // The position serves as the data type. In TYPE_SELECT_GOLD, tab 0 drawn selected gets
        // new_main_color, while tab 2 drawn selected gets cor_7F5415.
        val dataType = position
        val context: Context? = parent?.context
        // Reuses the recycled view when one is given. Otherwise it inflates the row without
        // attaching it to the parent.
        val convertView1 = if (convertView == null) {
            LayoutInflater.from(context).inflate(R.layout.ranking_zm_tab_item, parent, false)
        } else convertView
        val tv = convertView1?.findViewById<TextView>(R.id.item)
        tv?.text = titles[position]
        tv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // Bold marks the selected tab in every type. The forced non-null throws if the row has no
        // item TextView.
        tv!!.typeface = Typeface.defaultFromStyle(if (isSelect) Typeface.BOLD else Typeface.NORMAL)
        // A reused view may still carry 0.6 alpha from an unselected TYPE_GOLD or TYPE_GAME build,
        // so alpha is reset first.
        tv.alpha = 1.0f
        when (tabType) {
            TabType.TYPE_MAIN -> {
                if (isSelect) {
                    tv?.setTextColor(context?.resources?.getColor(R.color.white)!!)
                } else {
                    tv?.setTextColor(context?.resources?.getColor(R.color.color_cccccc)!!)
                }
            }

            TabType.TYPE_SELECT_GOLD -> {
                if (isSelect) {
                    if (dataType == 0) {
                        tv?.setTextColor(context?.resources?.getColor(R.color.new_main_color)!!)
                    } else {
                        tv?.setTextColor(context?.resources?.getColor(R.color.cor_7F5415)!!)
                    }
                } else {
                    tv?.setTextColor(context?.resources?.getColor(R.color.color_cccccc)!!)
                }
            }

            // Keeps one color and shows selection only through alpha: 1.0 when selected, 0.6
            // otherwise.
            TabType.TYPE_GOLD -> {
                tv?.setTextColor(context?.resources?.getColor(R.color.cor_7F5415)!!)
                if (isSelect) {
                    tv?.alpha = 1.0f
                } else {
                    tv?.alpha = 0.6f
                }
            }

            // A skin draws its own gradient pill behind the tab, so the text is white.
            TabType.TYPE_GAME -> {
                tv?.setTextColor(context?.resources?.getColor(R.color.white)!!)
                tv?.alpha = if (isSelect) 1.0f else 0.6f
            }
        }

        // Each selected build overwrites selectedPosition and fires the listener, so rebuilding
        // the same selected tab fires it again.
        if (isSelect) {
            selectedPosition = position
            tabSelectListener?.onTabSelected(position)
        }
        return convertView1!!
    }

    fun setType(mType: TabType) {
        tabType = mType
    }

    /**
     * TYPE_MAIN and TYPE_SELECT_GOLD mark selection by color, while TYPE_GOLD and TYPE_GAME mark
     * it by alpha.
     */
    enum class TabType {
        TYPE_MAIN,
        TYPE_SELECT_GOLD,
        TYPE_GOLD,
        TYPE_GAME,
        ;
    }
}
