/*
 * A floating voice-room entrance that the single floating page framework shows. It restores its
 * saved translation, and a tap opens the room activity with the "id" extra. Drags arrive through
 * the TouchProxy callbacks onDown, onMove and onUp; they shift the entrance's translation and show
 * a bin label, and on release the entrance either exits the room or bounces to an edge.
 * animatedMoveToEdge writes the target position into tempLocation, which the fakeView offsets
 * read, and fakeView builds a copy of the entrance from the live views' sizes, drawables and
 * margins.
 */
package com.galtenor.kxqp.im.floating.ui

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.MarginLayoutParamsCompat
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.mibelor.tuivoiceroom.model.VoiceRoomEngine
import com.mibelor.tuivoiceroom.model.impl.room.service.VoiceRoomManager
import com.galtenor.kxqp.im.VoiceRoomHelper
import com.galtenor.kxqp.im.VoiceRoomHelper3
import com.galtenor.kxqp.im.floating.core.SingleFloatingManager
import com.galtenor.kxqp.im.floating.core.SingleFloatingPage
import com.galtenor.kxqp.im.ui.VoiceRoomActivity
import com.tencent.qcloud.tuicore.TUILogin
import com.zm.floating.core.TouchProxy
import kotlin.math.abs
import kotlin.math.roundToInt

class ShipEntranceView : SingleFloatingPage(), TouchProxy.DragCallback {

    /**
     * Filled by getLocationOnScreen, then overwritten with the position the entrance will end at.
     * Before the first animatedMoveToEdge call it is all zeros.
     */
    private val tempLocation = IntArray(2)
    private val interpolator = BounceInterpolator()//回弹插值器

    private lateinit var vEntrance: View
    private lateinit var tvRecycleBin: TextView
    private lateinit var ivIcon: ImageView
    private lateinit var vVoicing: View

    private var touchProxy: TouchProxy? = null

    override fun onCreateView(context: Context, root: ViewGroup): View {
        return LayoutInflater.from(context).inflate(R.layout.floating_view_ship_entrance, root, false)
    }

    override fun onViewCreated(root: ViewGroup) {
        vEntrance = root.findViewById(R.id.v_entrance)
        tvRecycleBin = root.findViewById(R.id.tv_recycle_bin)
        ivIcon = root.findViewById(R.id.iv_icon)
        vVoicing = root.findViewById(R.id.v_voicing)

        addTouchListener()
        vEntrance.setOnClickListener {
            // The id falls back to 0 when params or the extra is missing, so the room opens only
            // for a positive id and a non-null host.
            val id = params?.getIntExtra("id", 0) ?: 0
            val context = host
            if (id > 0 && context != null) {
                VoiceRoomActivity.start(context, id)
            }
        }
        // Restores the translation last stored by saveFloatingPosition in animatedMoveToEdge.
        vEntrance.translationX = VoiceRoomHelper3.getFtx().toFloat()
        vEntrance.translationY = VoiceRoomHelper3.getFty().toFloat()
    }

    private fun fixLocation() {
    }

    override fun onResume() {
        if (vEntrance.visibility != View.VISIBLE) {
            vEntrance.visibility = View.VISIBLE
        }
        //更新是否语音中
        vVoicing.visibility = if (VoiceRoomManager.getInstance().isVoicing()) View.VISIBLE else View.INVISIBLE
        //更新图标
        context?.let {
            ImageLoader.with(it).load(params?.getStringExtra("icon"))
                .error(R.drawable.core_ic_avatar)
                .circleCrop()
                .into(ivIcon)
        }

        // Posted so it runs after layout, because animatedMoveToEdge reads left, top and the
        // screen location, which are zero before the view is laid out.
        vEntrance.post {
            animatedMoveToEdge()
        }
    }

    //region touch
    private var downTX = 0f
    private var downTY = 0f

    private fun addTouchListener() {
        if (touchProxy == null) {
            touchProxy = TouchProxy(this)
        }
        vEntrance.setOnTouchListener { v, event -> touchProxy?.onTouchEvent(v, event) ?: false }
    }

    override fun onDown(x: Int, y: Int) {
        // The translation at drag start is kept so that an exit can put the entrance back where
        // the drag began.
        downTX = vEntrance.translationX
        downTY = vEntrance.translationY
    }

    override fun onMove(x: Int, y: Int, dx: Int, dy: Int) {
        vEntrance.translationX += dx
        vEntrance.translationY += dy
        // The label checks whether the entrance's vertical centre, bottom + translationY -
        // height/2 with integer halving, has reached the bin's top. For example, bottom 300,
        // translationY 500 and height 100 give 750, which is at least a bin top of 700, so the
        // label says to release.
        setRecycleBinVisibility(View.VISIBLE)
        //文字状态: 拖动区域判断
        tvRecycleBin.text = if (vEntrance.bottom + vEntrance.translationY - vEntrance.height / 2 >= tvRecycleBin.top)
            "松手即可退出飞船" else "拖到这里退出飞船"
    }

    override fun onUp(x: Int, y: Int) {
        // An unlaid bin has top 0, which would make every drop pass the exit test, so no exit
        // decision is made and the entrance only moves to the edge.
        if (tvRecycleBin.top <= 0) {
            //回收区域未布局好,不判断直接return
            setRecycleBinVisibility(View.GONE)
            animatedMoveToEdge()
            return
        }
        // This is the same centre test as in onMove, so the outcome matches the label shown at
        // release.
        val isInSpaceView = vEntrance.bottom + vEntrance.translationY - vEntrance.height / 2 >= tvRecycleBin.top
        if (isInSpaceView) {
            // The floating page is released first, then the user's slot is updated and the last
            // join is cleared. Exiting the room is asynchronous, and its callback posts status
            // false whatever code it returns.
            SingleFloatingManager.manager.release()
            //移除上麦
            VoiceRoomHelper.updateRoomSlots(VoiceRoomManager.getInstance().getRoomId().toString(), TUILogin.getUserId())
            VoiceRoomHelper3.setLastJoin(0)
            //退出房间
            VoiceRoomEngine.getInstance(context)
                .exitRoom { code: Int, detail: String? ->
                    Log.e("Ant", "exitRoom: ${code} - ${detail}")
                    VoiceRoomHelper.postStatus(false)
                }
            // Put back at the drag-start translation, so the entrance is not left over the bin.
            vEntrance.post {
                vEntrance.translationX = downTX
                vEntrance.translationY = downTY
            }
        } else {
            // 普通情况: 靠边移动
            animatedMoveToEdge()
        }
        // Runs on both branches, so the bin is hidden after every drop that reaches the test.
        setRecycleBinVisibility(View.GONE)
    }

    /**
     *  飞船回收bin按钮显示隐藏
     */
    private fun setRecycleBinVisibility(visibility: Int) {
        if (tvRecycleBin.visibility != visibility) {
            tvRecycleBin.visibility = visibility
        }
    }

    /**
     * 浮窗回弹动画效果
     */
    private fun animatedMoveToEdge() {
        vEntrance.getLocationOnScreen(tempLocation)
        // 初始X轴方向移动状态,默认不移动
        var toX = 0
        // 初始Y轴方向移动状态,默认不移动
        var toY: Int
        // X轴: 判断是否需要靠左
        if (vEntrance.left + vEntrance.translationX >= abs(vEntrance.translationX)) {
            toX = 0
        } else {
            //浮窗左移定位屏幕左边
            // 安全区域
            val leftSpace = this.leftSpace
            // This toX makes left + translationX equal leftSpace.
            toX = leftSpace - vEntrance.left
        }
        // 包含状态栏的Y轴是否可以移动点临界判断
        if (tempLocation[1] < topSpace) {
            // 顶部越界定位上临界点
            toY = topSpace - vEntrance.top
        } else {
            // 保持原有位置不变
            toY = vEntrance.translationY.roundToInt()
        }
        // 记录移动后的屏幕位置
        tempLocation[0] = vEntrance.left + toX
        // x is stored as the parent-relative left after the move. y is the screen y shifted by the
        // change in translationY. For example, with screen y 40, topSpace 100, top 0 and
        // translationY 40, toY is 100 and the stored y is 40 + 100 - 40 = 100.
        tempLocation[1] += toY - vEntrance.translationY.roundToInt()
        //位置未变化,无需动画
        if (toX == vEntrance.translationX.roundToInt() &&
            toY == vEntrance.translationY.roundToInt()
        ) {
            // The position is still saved, as a drag may have ended here.
            VoiceRoomHelper3.saveFloatingPosition(toX, toY)
            return
        }
        // Only translation is animated, with a bounce over 500 ms. The position is saved right
        // away, before the animation ends.
        vEntrance.animate().translationX(toX.toFloat()).translationY(toY.toFloat())
            .setInterpolator(interpolator)
            .setDuration(500)
            .start()
        //保存位置
        VoiceRoomHelper3.saveFloatingPosition(toX, toY)
    }
    //endregion

    override val fakeView: View? get() {
        // With no context there is no copy to build, so null is returned.
        val context = this.context ?: return null
        val root = FrameLayout(context)

        val vEntrance = FrameLayout(context)
        vEntrance.id = R.id.v_entrance
        // Sizes come from the live views' current width and height, so a copy built before layout
        // has zero size.
        vEntrance.layoutParams = ViewGroup.LayoutParams(this.vEntrance.width, this.vEntrance.height)
        vEntrance.background = this.vEntrance.background

        val ivIcon = ImageView(context)
        ivIcon.id = R.id.iv_icon
        ivIcon.layoutParams = FrameLayout.LayoutParams(this.ivIcon.width, this.ivIcon.height).apply { gravity = Gravity.CENTER }
        ivIcon.setImageDrawable(this.ivIcon.drawable)
        vEntrance.addView(ivIcon)

        val vVoicing = View(context)
        vVoicing.id = R.id.v_voicing
        vVoicing.layoutParams = FrameLayout.LayoutParams(this.vVoicing.width, this.vVoicing.height)
            .apply {
                gravity = Gravity.BOTTOM or Gravity.END
                // Margins are copied only when vVoicing's params are MarginLayoutParams, and
                // default to 0 otherwise. Start and end go through MarginLayoutParamsCompat so the
                // layout direction is respected.
                setMargins(
                    (this@ShipEntranceView.vVoicing.layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0,
                    (this@ShipEntranceView.vVoicing.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                    (this@ShipEntranceView.vVoicing.layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0,
                    (this@ShipEntranceView.vVoicing.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                )
            }
        vVoicing.visibility = this.vVoicing.visibility
        vVoicing.background = this.vVoicing.background
        vEntrance.addView(vVoicing)

        root.addView(vEntrance)

        return root
    }

    override fun updateFakeView(v: View) {
        // v has a non-null type, so the block always runs. Each child lookup is null-safe, so a
        // copy missing an id is skipped for that part.
        v?.let { view ->
            view.findViewById<View>(R.id.v_entrance)?.let {
                it.background = vEntrance.background
            }
            view.findViewById<ImageView>(R.id.iv_icon)?.let {
                it.setImageDrawable(this.ivIcon.drawable)
            }
            view.findViewById<View>(R.id.v_voicing)?.let {
                // Voicing state is read again from the manager, not copied from the live view.
                it.visibility = if (VoiceRoomManager.getInstance().isVoicing()) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    //原图相对原点的x偏移
    override val fakeViewOffsetX: Int get() {
        // This offset depends on tempLocation from the last animatedMoveToEdge call. With no call
        // yet it gives -leftSpace.
        return tempLocation[0] - leftSpace
    }

    //原图相对原点的y偏移
    override val fakeViewOffsetY: Int get() {
        // It uses the y that animatedMoveToEdge predicted, so a copy matches the entrance's final
        // resting spot, not its mid-animation one.
        return tempLocation[1] - topSpace
    }
}
