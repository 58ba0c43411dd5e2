/*
 * Shows one group of VIP packages in a horizontal list, with the selected package's description
 * under it. newInstance puts a data key and a JSON page string into the arguments. onViewCreated
 * parses the JSON, takes the list stored under that key and reads memberType from its first entry.
 * It then sets up the RecyclerView and adapter and refreshes the description. createView
 * subscribes to VipGoodsBean events on RxBus, which scroll the list to a matching package. Handler
 * callbacks are cleared when the view is destroyed.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.ui.pay.member.adapter.MemberPackageWrapVpItemAdapter
import com.galtenor.kxqp.gs.ui.pay.member.card.base.ItemSpaceDecoration
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.task.store.common.LazyLoadFragment
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.bitmap.ui.RxBus
import android.content.res.ColorStateList

class MemberPackageWrapCardVPItemFragment: LazyLoadFragment(), View.OnClickListener {

    private lateinit var rootView: View

    private var recyclerView: RecyclerView? = null
    private var adapter: MemberPackageWrapVpItemAdapter? = null
    private var dataItemKey: String? = null
    private var memberType: String?=null
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    private val handler = Handler()

    companion object {
        // Ignores null beans, beans of another member type, a missing adapter, a layout pass in
        // progress and a non-linear manager. It scrolls only when the package lies outside the
        // fully visible range, e.g. with items 0..2 visible, index 4 scrolls and index 1 does not.
        private fun scrollToGoods(fragment: MemberPackageWrapCardVPItemFragment, bean: VipGoodsBean?) {
            bean ?: return
            if (bean.getMemberType()!=fragment.memberType) return
            val vpItemAdapter: MemberPackageWrapVpItemAdapter = fragment.adapter ?: return
            val index = vpItemAdapter.findGoodsPosition(bean)
            // Scrolling while RecyclerView computes a layout is not allowed, so the event is
            // dropped.
            if (fragment.recyclerView?.isComputingLayout == true) return
            val manager: LinearLayoutManager = fragment.recyclerView?.getLayoutManager() as? LinearLayoutManager
                ?: return
            val first = manager.findFirstCompletelyVisibleItemPosition()
            val last = manager.findLastCompletelyVisibleItemPosition()
            if (first > index || index > last) {
                fragment.recyclerView?.smoothScrollToPosition(index)
            }
        }

        // Both values go into the arguments, so they survive the fragment being recreated.
        fun newInstance(dataItemKey: String?, pageData: String?) : MemberPackageWrapCardVPItemFragment {
            val fragment = MemberPackageWrapCardVPItemFragment()
            val args = Bundle()
            args.putString("DATA_ITEM_KEY", dataItemKey)
            args.putString("PAGE_DATA", pageData)
            fragment.arguments = args
            return fragment
        }
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.vip_member_package_card, container, false)
        // memberType stays null until onViewCreated runs, so events before that only match beans
        // whose member type is null.
        mCompositeDisposable.add(
            RxBus.getInstance().toObservable(VipGoodsBean::class.java).subscribe {
                scrollToGoods(this@MemberPackageWrapCardVPItemFragment, it)
            }
        )
        return rootView
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
    }

    // The page is built from its arguments in onViewCreated; nothing is loaded when it becomes visible.
    override fun loadData(): Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getString with a default returns "" for a missing or null value, so this returns early
        // only when there are no arguments.
        dataItemKey = arguments?.getString("DATA_ITEM_KEY", "")?:return
        val pageData = arguments?.getString("PAGE_DATA", "")?:return

        var pageDataObject: JSONObject? = null
        // Unparseable JSON leaves pageDataObject null, and the next line returns before any
        // adapter is attached.
        try {
            pageDataObject = JSON.parseObject(pageData, JSONObject::class.java)
        }catch (e: Exception){

        }
        // Returns when the object is empty or the value under dataItemKey is not a List.
        val data = if(pageDataObject?.isNotEmpty() == true) pageDataObject[dataItemKey] as? List<*> ?: return else return
        val memberTypeObj = data.firstOrNull()
        // An empty list leaves memberType null.
        memberType = (memberTypeObj as JSONObject?)?.getString("memberType")
        rootView.findViewById<FrameLayout>(R.id.fl_header_vip_member_package)?.visibility = View.GONE
        recyclerView = rootView.findViewById(R.id.vip_member_package_recycler_view)
        // The adapter outlives the view, so a recreated view reuses it and its selection.
        if(adapter == null) adapter = MemberPackageWrapVpItemAdapter(this)
        run {
            val context = rootView.context
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = RecyclerView.HORIZONTAL
            val spaceWidth = DensityUtil.dip2px(context,12f)
            // 12 dp is converted to pixels for the spacing between cards.
            recyclerView?.addItemDecoration(ItemSpaceDecoration(spaceWidth))
            recyclerView?.layoutManager = layoutManager
            recyclerView?.adapter = adapter
        }
        // Entries that are not JSONObjects are dropped before reaching the adapter.
        adapter?.setItems(data.filterIsInstance<JSONObject>())
        updateDesc()
    }

    private fun isPlatformItems():Boolean{
        return dataItemKey == "platformItems"
    }

    private fun updateDesc(){
        // Needs the adapter created in onViewCreated; calling this any earlier would throw.
        val descJson = adapter!!.getSelectedItem()
        // When nothing is selected the description is empty and the view below is hidden.
        val desc = if (descJson != null) descJson.getString("goodsDesc") else ""
        val descTv = rootView.findViewById<TextView>(R.id.vip_member_package_desc)
        if(!StringUtils.isEmpty(desc)){
            // The platformItems page uses the two cor_ colours; other pages use new_main_color for
            // both the icon and the text.
            val descColor = ContextCompat.getColor(rootView.context,  if(isPlatformItems()) R.color.cor_F0BC70 else R.color.new_main_color)
            val textColor = ContextCompat.getColor(rootView.context,  if(isPlatformItems()) R.color.cor_7F5415 else R.color.new_main_color)
            val tintList = ColorStateList.valueOf(descColor)
            // From API 23 the view tints its own compound drawables. On older versions each
            // drawable is mutated first, so the tint does not spread to other users of the same
            // drawable.
            if(Build.VERSION.SDK_INT>=23){
                descTv.compoundDrawableTintList = tintList
            } else{
                val drawables = descTv.compoundDrawables
                for (drawable in drawables) {
                    if (drawable != null) {
                        DrawableCompat.setTintList(drawable.mutate(), tintList)
                    }
                }
            }
            descTv.text = desc
            descTv.setTextColor(textColor)
            descTv.visibility = View.VISIBLE
        } else {
            descTv.visibility = View.GONE
        }
    }

}
