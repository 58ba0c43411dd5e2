/*
 * Shows a coupon-claim dialog whose coupon and optional game list come from arguments packed by
 * newInstance. onViewCreated binds views and, when a coupon is present, creates the loading
 * controller and fills the view through setView. Tapping the draw button requests a coupon issue
 * and observes the reply as LiveData. onDrawResponse then stores any issued coupons, reports
 * through resultListener and dismisses. Every dismissal records a timestamp and bumps a show
 * counter in the sp_google_coupon_be_bf_test preferences.
 */
package com.galtenor.kxqp.gs.abhelper

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.mibelor.glide.DimensionUtils
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.bean.CouponBean
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.bean.CheckCouponCondition
import com.galtenor.kxqp.gs.bean.DrawCouponBean
import com.galtenor.kxqp.gs.dialog.LoadingController
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.TimeUtil
import com.zero.support.core.api.ApiManager2
import com.zero.support.core.task.Response
import java.math.BigDecimal
import kotlin.math.min

class BFDialog: DialogFragment() {
    private lateinit var mTitle: TextView
    private lateinit var mSubTitle: TextView
    private lateinit var mPrice: TextView
    private lateinit var mGameList: RecyclerView
    private lateinit var mDrawBtn: View
    private lateinit var mGamesParents: ConstraintLayout

    /**
     * Assigned only in onViewCreated once a coupon is found. The draw button that leads to its use
     * is wired only in setView, which runs after that assignment.
     */
    lateinit var loadingHelper: LoadingController

    /**
     * Called per response with true when coupons were issued and stored, false otherwise, just
     * before the dialog dismisses.
     */
    var resultListener: ((isSuc: Boolean) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        return inflater.inflate(R.layout.bg_draw_coupon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mGamesParents = view.findViewById(R.id.games_parent)
        mTitle = view.findViewById(R.id.google_coupon_title)
        mSubTitle = view.findViewById(R.id.google_coupon_subtitle)
        mPrice = view.findViewById(R.id.price)
        mGameList = view.findViewById(R.id.google_coupon_game_list)
        mDrawBtn = view.findViewById(R.id.draw_coupon_now)

        val couponBean: CouponBean? = arguments?.getParcelable("coupon")
        // Without a coupon the view stays as inflated, with no price text, no click handler and no
        // loading controller.
        if (couponBean == null) {
            Log.e("AbTestCouponHelper", "showDrawCouponDialog:couponInside= null")
            return
        }
        loadingHelper = LoadingController(requireActivity())
        setView(couponBean)
    }

    override fun onStart() {
        super.onStart()
        val attributes = dialog?.window?.attributes
        // The width is the screen width less dpToPx(72), so the dialog is narrower than the screen
        // by that amount.
        attributes?.width = resources.displayMetrics.widthPixels - DimensionUtils.dpToPx(72)
        attributes?.let { dialog?.window?.setAttributes(it) }
        setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    private fun setView(bean: CouponBean) {
        // Type 1 shows ￥ with reduceMoney rounded half up to whole units (13.5 gives ￥14) and
        // enlarges only the digits. Type 2 enlarges all but the trailing 折. Any other type
        // enlarges the whole label, and bold covers the full text in all three.
        val couponSpannableStringBuilder = if (bean.useType == 1) {
            SpannableStringBuilder("￥" + BigDecimal(bean.reduceMoney).setScale(0, BigDecimal.ROUND_HALF_UP))
            .apply {
                setSpan(RelativeSizeSpan(3.5f), 1, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        } else if (bean.useType == 2) {
            SpannableStringBuilder("${bean.discount}折")
                .apply {
                    setSpan(RelativeSizeSpan(3.5f), 0, length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
        } else {
            SpannableStringBuilder("试用券")
                .apply {
                    setSpan(RelativeSizeSpan(3.5f), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
        }
        mPrice.text = couponSpannableStringBuilder

        mDrawBtn.setOnClickListener {
            onDrawClick(it)
        }

        // Runs only when a non-empty game list was passed; otherwise the layout keeps its inflated
        // constraints and list visibility.
        arguments?.getParcelableArrayList<CheckCouponCondition.StartPkg>("games")?.let {
            if (it.isEmpty()) {
                return@let
            }
            val constraintSet = ConstraintSet()
            constraintSet.clone(mGamesParents)
            //解除底部约束，改为排在标题下方
            constraintSet.clear(mPrice.id, ConstraintSet.BOTTOM)
            constraintSet.connect(mPrice.id, ConstraintSet.TOP, mTitle.id, ConstraintSet.BOTTOM, DimensionUtils.dpToPx(10))
            constraintSet.connect(mSubTitle.id, ConstraintSet.TOP, mPrice.id, ConstraintSet.BOTTOM, DimensionUtils.dpToPx(10))
            constraintSet.applyTo(mGamesParents)

            mGameList.visibility = View.VISIBLE
            // Columns and items are both capped at three: 5 games give 3 columns showing the first
            // 3, while 2 games give 2 columns showing both.
            mGameList.layoutManager = GridLayoutManager(requireContext(), min(it.size, 3))
            mGameList.adapter = object :CommonBaseAdapter<CheckCouponCondition.StartPkg>(requireContext(), it.take(3), false) {
                // Safe calls let a null holder or item through without throwing. The icon uses
                // logo_grey as placeholder and on error.
                override fun convert(holder: ViewHolder?, item: CheckCouponCondition.StartPkg?, position: Int) {
                    val name = holder?.findView<TextView>(R.id.game_name)
                    name?.setTextColor(Color.parseColor("#ff3c2a00"))
                    name?.text = item?.apkname
                    val icon = holder?.findView<ImageView>(R.id.game_icon)
                    ImageLoader.with(mContext).load(item?.icon).placeholder(R.drawable.logo_grey).error(R.drawable.logo_grey).into(icon)
                }

                override fun getItemLayoutId(): Int {
                    return R.layout.item_game
                }
            }
            mSubTitle.text = getText(R.string.support_google_coupon_games)
        }
    }

    private fun onDrawClick(view: View) {
        loadingHelper.showToast(getString(R.string.loading))
        // Each tap starts a new request with an observer tied to this fragment's lifecycle. The
        // loading toast stays until onDrawResponse ends it.
        val liveData =
            ApiManager2.create(ServerApi::class.java).getCouponActivityIssue("2").asLiveData()
        liveData.observe(this) { response ->
            onDrawResponse(response)
        }

        // The click is reported right after the request starts, whatever its outcome.
        BiUploadHelper.getInstance().reportClick(BiEventClick().apply {
            current_page = "启动页"
            dialog_name = "谷歌账号优惠券14元"
            button_name = "立即领取按钮"
        })
    }

    private fun onDrawResponse(response: Response<*>?) {
        Log.d("BFDialog", "BFDialog/draw coupon,response=$response ")
        // Loading ends first on every path, before the result is judged.
        loadingHelper.onSuccess()
        // Success needs a non-null response with code 1 or 4 and a non-null userCouponList. Any
        // other code, or a missing list, counts as failure.
        if (response != null && (response.code() == 1 || response.code() == 4) && (response.data() as DrawCouponBean?)?.userCouponList != null) {
            CouponUtil.addCoupons(requireContext(), (response.data() as DrawCouponBean).userCouponList)
            resultListener?.invoke(true)
            // State-loss dismissal lets the dialog close even if the reply arrives after the host
            // saved its state.
            dismissAllowingStateLoss()
        } else {
            resultListener?.invoke(false)
            dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether by back, outside touch or a draw response. It stores
        // the current TimeUtil time, then reads and rewrites the count, so a stored 2 becomes 3.
        SharedPrefsHelper.open(context, "sp_google_coupon_be_bf_test").putLong("sp_key_show_bf_dialog_after_time", TimeUtil.getCurrentTime().toLong())
        val oldTime = SharedPrefsHelper.open(context, "sp_google_coupon_be_bf_test").getInt("sp_key_show_bf_dialog_counts", 0)
        SharedPrefsHelper.open(context, "sp_google_coupon_be_bf_test").putInt("sp_key_show_bf_dialog_counts", oldTime + 1)
    }

    companion object Factory {
        @JvmStatic
        fun newInstance(couponBean: CouponBean, games: ArrayList<CheckCouponCondition.StartPkg>?): BFDialog {
            val dialog = BFDialog()
            val bundle = Bundle()
            bundle.putParcelable("coupon", couponBean)
            games?.run {
                bundle.putParcelableArrayList("games", this)
            }
            dialog.arguments = bundle
            return dialog
        }
    }
}
