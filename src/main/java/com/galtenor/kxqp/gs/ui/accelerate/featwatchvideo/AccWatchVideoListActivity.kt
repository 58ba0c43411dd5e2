/*
 * Shows the acceleration duration detail screen. onCreate inflates the binding, sets up the list
 * and then requests data; this order matters because loadData writes into the binding and the
 * adapter. The request result arrives through LiveData observed with this activity as lifecycle
 * owner. It fills a "valid until" label and hands the entry list to the inner adapter, which
 * formats each amount with a unit suffix. An inner decoration draws a thin grey line under rows
 * other than the last.
 */
package com.galtenor.kxqp.gs.ui.accelerate.featwatchvideo

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.ActivityAccDurationBinding
import com.mibelor.ggspace.main.databinding.ItemAccDurationBinding
import com.galtenor.kxqp.gs.base.BaseActivity
import com.galtenor.kxqp.util.ToastUtil
import com.zero.support.core.api.ApiManager2
import kotlin.jvm.JvmStatic
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 加速时长明细
 */
class AccWatchVideoListActivity : BaseActivity() {

    /**
     * Assigned in onCreate before initViews and loadData; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityAccDurationBinding
    /**
     * Shared by the RecyclerView and the divider decoration, which reads its itemCount to skip the
     * final row.
     */
    private val adapter = DurationAdapter()

    companion object ActivityLauncher {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, AccWatchVideoListActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun singleClick(v: View?) {
        TODO("Not yet implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccDurationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        StatusBarHelper.setTranslucent(this)
        StatusBarHelper.setLightMode(this)
        initViews()
        loadData()
    }


    fun initViews() = with(binding) {
        backView.setOnClickListener {
            finish()
        }
        recyclerView.layoutManager = LinearLayoutManager(this@AccWatchVideoListActivity)
        recyclerView.adapter = adapter
        // 添加分隔线
        recyclerView.addItemDecoration(ItemSpacingDecoration())
    }


    /**
     * 请求数据接口获取数据并
     * 初始化到UI */
    @SuppressLint("SetTextI18n")
    fun loadData() {
        try {
            val request = ApiManager2.create(ServerApi::class.java)
            // The observer is tied to this activity's lifecycle; a null, unsuccessful or data-less
            // result shows the server error toast.
            request.getAccDurationDetail().asLiveData().observe(this) {
                if (it != null && it.isSuccessful() && it.data() != null) {
                    // Safe cast: if the data is some other type, nothing is updated and no toast
                    // is shown.
                    val list = it.data() as? AccDetailListBean
                    list?.let { detail ->
                        if (detail.speedEndTime > 0) {
                            binding.validUntilView.text =
                                getString(
                                    R.string.video_valid_until,
                                    formatTime(detail.speedEndTime * 1000)
                                )
                        }
                        // A null list leaves the adapter with zero rows.
                        adapter.setData(detail.speedTimeTask)
                    }
                } else {
                    ToastUtil.showToast(this, getString(R.string.server_error))
                }
            }
        } catch (e: Exception) {
            // Covers only exceptions raised while building the request and registering the
            // observer; the observer body runs later, outside this block.
            e.printStackTrace()
        }

    }

    /**
     * Expects milliseconds and formats them with the device locale and default time zone, creating
     * a new formatter on each call.
     */
    fun formatTime(timestamp: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val date = Date(timestamp)
        return sdf.format(date)
    }

    private fun Float.dpToPx(context: Context): Float {
        // E.g. 1f at density 3.0 gives 3.0 pixels.
        return this * context.resources.displayMetrics.density
    }

    inner class DurationAdapter : RecyclerView.Adapter<DurationAdapter.ViewHolder>() {

        private var items: List<AccDurationDetailBean>? = null

        inner class ViewHolder(val binding: ItemAccDurationBinding) :
            RecyclerView.ViewHolder(binding.root)

        @SuppressLint("NotifyDataSetChanged")
        fun setData(list: List<AccDurationDetailBean>?) {
            this.items = list
            /**
             * The whole list is rebound because the new list replaces the old one with no diff.
             */
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemAccDurationBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // items is non-null whenever getItemCount is above 0, so the null check only guards an
            // empty state.
            val item = items?.get(position)
            // 绑定到ui
            item?.let { detail ->
                holder.binding.apply {
                    titleView.text = detail.typeStr
                    timeView.text = detail.createdAt
                    durationView.text = detail.timeUnit.let {
                        // E.g. timeNum 2 with unit "day" gives "+2天"; unknown units fall back to
                        // the hour suffix.
                        when (it) {

                            "hour" -> {
                                "+" + detail.timeNum + "小时"
                            }
                            "day" -> {
                                "+" + detail.timeNum + "天"
                            }
                            "month" -> {
                                "+" + detail.timeNum + "月"
                            }
                            "year" -> {
                                "+" + detail.timeNum + "年"
                            }
                            else -> {
                                "+" + detail.timeNum + "小时"
                            }
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }
    }


    inner class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // Recomputed on every draw; toInt truncates, so density 1.5 gives a 1-pixel line.
            val dividerHeight = 1f.dpToPx(parent.context).toInt()
            val dividercolor = Color.parseColor("#EEEEEE")
            val paint = Paint().apply {
                color = dividercolor
                strokeWidth = dividerHeight.toFloat()
            }

            // Stops before the last attached child, e.g. with 5 visible children only indices 0 to
            // 3 get a line.
            for (i in 0 until parent.childCount - 1) {
                val child = parent.getChildAt(i)
                val childPosition = parent.getChildAdapterPosition(child)
                // Also skips the adapter's final item if it appears earlier among the children,
                // such as during item animations.
                if (childPosition != adapter.itemCount - 1) { // 排除最后一项
                    val startX = parent.paddingLeft.toFloat()
                    val endX = (parent.width - parent.paddingRight).toFloat()
                    // Adding translationY keeps the line under rows that are moving in an
                    // animation.
                    val positionY = child.bottom.toFloat() + child.translationY
                    c.drawLine(startX, positionY, endX, positionY, paint)
                }
            }
        }
    }


}
