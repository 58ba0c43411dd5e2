/*
 * Renders one voice-room seat: icon, mute badge, index label, user name/role, ready badge and a
 * speaking animation. bind stores the entity and chooses icon states, then bindUser or showEmpty
 * fills the user area. The stored entity is what a click reports, so clicks before the first bind
 * are ignored.
 */
package com.galtenor.kxqp.im.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.ViewSeatBinding
import com.mibelor.glide.ImageLoader
import com.mibelor.tuivoiceroom.model.VoiceRoomDef.VoiceRoomUser
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager
import com.galtenor.kxqp.im.FighterTextHelper
import com.galtenor.kxqp.im.entity.FighterUserInfo
import com.galtenor.kxqp.im.entity.VoiceRoomSeatEntity

class SeatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    /**
     * Inflating with this as parent attaches the layout's views directly to this ConstraintLayout.
     */
    private val binding = ViewSeatBinding.inflate(LayoutInflater.from(context), this)
    /**
     * ARGB colour for the stroke and speaking animation when the user is not marked as a woman,
     * and also when the user is null.
     */
    private val defaultColor = 0xFF10B8A1.toInt()
    private val womanColor = 0xFFFF7D7D.toInt()
    private val defaultColorStateList = ColorStateList.valueOf(defaultColor)
    private val womanColorStateList = ColorStateList.valueOf(womanColor)


    var clickListener: OnItemClickListener2<VoiceRoomSeatEntity>? = null

    private var seatEntity: VoiceRoomSeatEntity? = null

    init {
        // Posted so it runs after the first layout, when icon and manitoView have nonzero widths.
        binding.manitoView.post {
            adjustCircleRadius(this)
        }
        // The click is forwarded only when ClickGuard.check returns false. The position passed on
        // is the entity's own index, not the view's position.
        setOnClickListener {
            if (!ClickGuard.check(it)) {
                seatEntity?.let { entity ->
                    clickListener?.onClick(entity.index, entity)
                }
            }
        }
    }
    private fun adjustCircleRadius(it: SeatView) {
        val layoutParams = it.binding.manitoView.layoutParams as? ConstraintLayout.LayoutParams ?: return
        // For example, an icon 80px wide and a manitoView 20px wide give 40 − 10 = 30px from the
        // circle-constraint anchor's centre.
        layoutParams.circleRadius = it.binding.icon.width / 2 - it.binding.manitoView.width / 2
        it.binding.manitoView.requestLayout()
    }

    fun setSpeaking(isSpeaking: Boolean) {
        if (isSpeaking) {
            binding.voiceView.start()
        } else {
            binding.voiceView.stop()
        }
    }

    fun bind(seat: VoiceRoomSeatEntity) {
        seatEntity = seat
        // Checked in order, so a closed seat never takes the used or mute branches. The icon is
        // set here only for closed or unused seats; for used seats bindUser shows the avatar. A
        // closed but used seat still runs bindUser afterwards, which makes the icon visible and
        // loads the avatar over it.
        when {
            seat.isClose -> {
                if (seat.isMute) {
                    binding.icon.visibility = View.INVISIBLE
                    binding.muteIcon.visibility = View.VISIBLE
                } else {
                    binding.muteIcon.visibility = View.GONE
                    binding.icon.setImageResource(R.drawable.ic_seat_closed)
                    binding.icon.visibility = View.VISIBLE
                }
            }
            seat.isUsed -> {
                binding.muteIcon.visibility = if (seat.isMute) View.VISIBLE else View.GONE
            }
            seat.isMute -> {
                binding.icon.visibility = View.INVISIBLE
                binding.muteIcon.visibility = View.VISIBLE
            }
            else -> {
                binding.muteIcon.visibility = View.GONE
                binding.icon.setImageResource(R.drawable.ic_seat_unused)
                binding.icon.visibility = View.VISIBLE
            }
        }
        if (seat.isUsed){
            bindUser(seat.user, seat.fighterUser)
        }else{
            showEmpty()
        }
        // Always set, even when bindUser has hidden indexText. For example, index 3 gives "3"
        // followed by getFighterUnit().
        binding.indexText.text = "${seat.index}${FighterTextHelper.getFighterUnit()}"
    }

    /**
     * Both arguments may be null; a null user leaves name and role empty and the role label
     * hidden.
     */
    private fun bindUser(user: VoiceRoomUser?, fighterUserInfo: FighterUserInfo?) {
        binding.indexText.visibility = View.GONE
        binding.userLayout.visibility = View.VISIBLE
        binding.nameText.text = user?.name
        binding.roleText.text = user?.role
        binding.roleText.visibility = if(user?.role.isNullOrEmpty()){
            View.GONE
        }else{
            View.VISIBLE
        }
        binding.icon.visibility = View.VISIBLE
        ImageLoader.with(context)
            .load(user?.avatarUrl)
            .placeholder(AvatarManager.getDefaultAvatarRes())
            .into(binding.icon)
        // Only an explicit isWoman == true picks the alternate colour; false and null both use the
        // default.
        binding.icon.setStrokeColor(if(user?.isWoman == true) womanColorStateList else defaultColorStateList)
        binding.voiceView.setColor(if(user?.isWoman == true) womanColor else defaultColor)

        // A user whose role equals this literal gets the manito view and text instead of the ready
        // badge. INVISIBLE keeps the badge's space in the layout.
        if (user?.role == "房主"){
            binding.readyText.visibility = View.INVISIBLE
            binding.manitoView.visibility = if(fighterUserInfo?.isGod == true) View.VISIBLE else View.GONE
            if (fighterUserInfo?.godInfo.isNullOrBlank()){
                binding.manitoText.visibility = View.GONE
            }else{
                binding.manitoText.text = fighterUserInfo?.godInfo
                binding.manitoText.visibility = View.VISIBLE
            }
        }else{
            binding.manitoText.visibility = View.GONE
            // With no fighter info the badge is hidden. Otherwise its selected state and text
            // follow isReady.
            if (fighterUserInfo == null) binding.readyText.visibility = View.INVISIBLE
            else {
                if (fighterUserInfo.isReady){
                    binding.readyText.isSelected = true
                    binding.readyText.text = "已准备"
                }else{
                    binding.readyText.isSelected = false
                    binding.readyText.text = "未准备"
                }
                binding.readyText.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Resets every user field that bindUser may have set, so a reused view shows no stale user.
     * The icon itself is left to bind.
     */
    private fun showEmpty() {
        binding.userLayout.visibility = View.GONE
        binding.roleText.text = ""
        binding.nameText.text = ""
        binding.indexText.visibility = View.VISIBLE
        binding.icon.setStrokeColor(null)
        binding.voiceView.setColor(0)
        binding.manitoView.visibility = View.GONE
        binding.manitoText.visibility = View.GONE
        binding.readyText.visibility = View.INVISIBLE
    }
}
