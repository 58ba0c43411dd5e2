/*
 * Holds the state of a voice room screen: eight seats, the audience list, the seats whose users
 * are speaking, the room info and a recruiting countdown, all exposed as LiveData. Seat lists from
 * the room engine enter through updateSeats, which rebuilds the user-id-to-seat-index map that the
 * speaking, mic, seat and kick methods later read; profiles and fighter info are then fetched
 * asynchronously and the same seat list is posted again. Seat actions go to VoiceRoomEngine with
 * callbacks that mostly only log. Room edits change the object held by the inherited data LiveData
 * and post it back, while server calls run on Dispatchers.IO inside viewModelScope.
 */
package com.galtenor.kxqp.im.vm

import android.app.Application
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mibelor.ggspace.main.R
import com.mibelor.tuivoiceroom.model.VoiceRoomDef.VoiceRoomSeatUser
import com.mibelor.tuivoiceroom.model.VoiceRoomDef.VoiceRoomUser
import com.mibelor.tuivoiceroom.model.VoiceRoomEngine
import com.mibelor.tuivoiceroom.model.impl.room.service.VoiceRoomManager
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.helper.VideoImageUploader
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.model.entity.ListResult
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.im.FighterReporter
import com.galtenor.kxqp.im.VoiceRoomHelper
import com.galtenor.kxqp.im.VoiceRoomHelper2
import com.galtenor.kxqp.im.VoiceRoomHelper3
import com.galtenor.kxqp.im.entity.AudienceEntity
import com.galtenor.kxqp.im.entity.FighterUserInfo
import com.galtenor.kxqp.im.entity.VoiceRoomInfo
import com.galtenor.kxqp.im.entity.VoiceRoomSeatEntity
import com.galtenor.kxqp.im.entity.WechatGroup
import com.galtenor.kxqp.im.floating.core.SingleFloatingManager
import com.galtenor.kxqp.ui.util.ext.toIntTolerance
import com.galtenor.kxqp.util.ToastUtil
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.trtc.TRTCCloudDef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

/**
 * 语音房模型
 */
class VoiceRoomViewModel(application: Application) : LoadStateViewModel<VoiceRoomInfo>(application) {

    companion object {
        private const val TAG = "VoiceRoomViewModel"
    }

    /**
     * 麦上用户id到麦位下标的映射
     */
    private val talkUserIdsMap = hashMapOf<String, Int>()

    /**
     * 麦上用户的id，按麦位顺序排列
     */
    private val userIds = arrayListOf<String>()

    /**
     * 当前说话的麦位下标
     */
    private val speakingSeatIndexes = arrayListOf<Int>()

    /**
     * The list built in init is the one instance kept here; updateSeats, setSeatUserState and the
     * fighter loaders change its entities in place and post that same list again.
     */
    private val seatsLiveData = MutableLiveData<List<VoiceRoomSeatEntity>>()

    /**
     * True when the logged-in user held a seat in the last list passed to updateSeats.
     */
    private val seatedLiveData = MutableLiveData<Boolean>()

    private val audiencesLiveData = MutableLiveData<List<AudienceEntity>>()
    /**
     * Makes loadAudiences run once per ViewModel; after that the audience list changes only
     * through addAudience and removeAudience.
     */
    private var audienceInitialized = false

    private val speakingSeatsLiveData = MutableLiveData<List<Int>>()

    /**
     * At most one timer is kept; startCountdownTimer cancels the old one before replacing it, and
     * onCleared cancels the last.
     */
    private var countDownTimer: CountDownTimer? = null

    private val screenshotUrlLiveData = MutableLiveData<String>()

    /**
     * Room id used by requestData, kickUser, exitRoom and bindGame; bindGame also needs it to
     * parse as an Int.
     */
    var groupId: String? = null

    /**
     * One-off event streams: the open* methods set the first two, and the invite, edit and bind
     * results post the rest.
     */
    private val showGameSelectEvent = ZmLiveData<Any>()
    private val showRoomEditEvent = ZmLiveData<Any>()
    private val inviteResultLiveData = ZmLiveData<Boolean>()
    private val roomNameUpdateLiveData = ZmLiveData<Boolean>()
    private val gameBindLiveData = ZmLiveData<Boolean>()
    private val loadingLiveData = ZmLiveData<Boolean>()

    /**
     * autoEnterSeat posts true when findFreeSeat finds nothing, and false as soon as it sends an
     * enter request.
     */
    private val seatAvailableLiveData = ZmLiveData<Boolean>()

    /**
     * Remaining seconds of the recruiting countdown; 0 means no countdown is running, which
     * isCountingDown relies on.
     */
    private val countdownLiveData = MutableLiveData<Int>()

    private val wechatGroupLiveData = MutableLiveData<WechatGroup>()

    init {
        val seats = arrayListOf<VoiceRoomSeatEntity>()
        // Eight seats with indexes 0 to 7; pickUserToSeat treats index 0 as the owner's seat.
        repeat(8) {
            seats.add(VoiceRoomSeatEntity(it))
        }
        seatsLiveData.value = seats
    }

    /**
     * 麦位
     */
    val seats: LiveData<List<VoiceRoomSeatEntity>>
        get() = seatsLiveData

    /**
     * 是否已经在麦位上
     */
    val seated: LiveData<Boolean>
        get() = seatedLiveData

    /**
     * 听众
     */
    val audiences: LiveData<List<AudienceEntity>>
        get() = audiencesLiveData

    /**
     * 正在说话的麦位下标
     */
    val speakingSeats: LiveData<List<Int>>
        get() = speakingSeatsLiveData

    /**
     * 上传截图返回的地址
     */
    val screenshotUrl: LiveData<String>
        get() = screenshotUrlLiveData

    /**
     * 显示游戏列表页
     */
    val showGameSelect: LiveData<Any>
        get() = showGameSelectEvent

    /**
     * 显示房间编辑页
     */
    val showRoomEdit: LiveData<Any>
        get() = showRoomEditEvent

    /**
     * 语音房邀请成功，“开黑”
     */
    val inviteResult: LiveData<Boolean>
        get() = inviteResultLiveData

    /**
     * 房间编辑返回
     */
    val roomNameUpdate: LiveData<Boolean>
        get() = roomNameUpdateLiveData

    /**
     * 游戏切换返回
     */
    val gameBind: LiveData<Boolean>
        get() = gameBindLiveData

    /**
     * 是否正在加载
     */
    val loading: LiveData<Boolean>
        get() = loadingLiveData

    /**
     * 自动上麦时没有空麦位则为true
     */
    val seatAvailable: LiveData<Boolean>
        get() = seatAvailableLiveData

    /**
     * 倒数计时，单位秒
     */
    val countdown: LiveData<Int>
        get() = countdownLiveData

    /**
     * 游戏对应的微信群
     */
    val wechatGroup: LiveData<WechatGroup>
        get() = wechatGroupLiveData

    /**
     * 更新麦位信息
     */
    fun updateSeats(data: List<VoiceRoomSeatUser>?) {
        // Both lookups are rebuilt from scratch, so a user who left a seat has no stale entry.
        talkUserIdsMap.clear()
        userIds.clear()
        val seats = seatsLiveData.value
        // Only indexes present in both lists are applied: 10 engine seats update the first 8,
        // while 5 engine seats update seats 0 to 4 and leave 5 to 7 unchanged.
        val size = min(seats?.size ?: 0, data?.size ?: 0)
        var seatedUserIndex = -1
        data?.forEachIndexed { index, seatUser ->
            if (index < size) {
                // An empty seat gets no map entry, but its entity below still takes the seat's
                // empty user id and state.
                if (!seatUser.userId.isNullOrEmpty()) {
                    talkUserIdsMap[seatUser.userId] = index
                    userIds.add(seatUser.userId)

                    if (seatUser.userId == TUILogin.getUserId()) {
                        seatedUserIndex = index
                    }
                }
                seats?.get(index)?.run {
                    userId = seatUser.userId
                    userTag = if (VoiceRoomManager.getInstance().isOwner(seatUser.userId)) "" else null
                    // State 1 marks the seat occupied and 2 closed; any other value clears both
                    // flags.
                    isUsed = seatUser.state == 1
                    isClose = seatUser.state == 2
                    isMute = seatUser.isMute
                }
            }
        }
        // With seated users, posting happens later in loadSeatFighters after the profile fetch;
        // with none, the seats are posted at once.
        if (userIds.isNotEmpty()) {
            VoiceRoomEngine.getInstance(getApplication())
                .getUserInfoList(userIds) { _, _, list ->
                    list?.forEach {
                        val index = talkUserIdsMap[it.userId]
                        // The index comes from the map as it stands when the callback runs, and it
                        // is checked against this call's size before it touches a seat.
                        if (index != null && index < size) {
                            seats?.get(index)?.run {
                                userId = it.userId
                                userName = it.userName
                                avatarUrl = it.avatarUrl
                                userTag = it.tag
                            }
                        }
                    }
                    // loadSeatFighters starts its own IO coroutine, so this outer launch only
                    // hands off the call; it reads userIds when it runs, not when this update
                    // happened.
                    viewModelScope.launch(Dispatchers.IO) {
                        loadSeatFighters(seats)
                    }
                }
        } else {
            seatsLiveData.postValue(seats)
        }
        // Posted right away, before profile and fighter data arrive.
        seatedLiveData.postValue(seatedUserIndex >= 0)
        // Only the first seat update loads the audience.
        loadAudiences()
    }

    /**
     * 设置用户麦位的“准备”状态
     */
    fun setSeatUserState(isReady: Boolean, userId: String = TUILogin.getUserId()) {
        // No seated users from the last update means there is nothing to mark.
        if (userIds.isEmpty()) {
            return
        }
        val seats = seatsLiveData.value ?: return
        var userFound = false
        for (seat in seats) {
            if (seat.userId == userId) {
                // If no fighter info has loaded for that seat, the flag is dropped, but the seats
                // are still posted because the user was found.
                seat.fighterUser?.isReady = isReady
                userFound = true
                break
            }
        }
        if (userFound) {
            seatsLiveData.postValue(seats)
        }
    }

    /**
     * true reloads fighter info for all seated users; false clears it on every seat except the
     * owner's.
     */
    fun applySeatFighters(set: Boolean) {
        if (userIds.isEmpty()) {
            return
        }
        val seats = seatsLiveData.value ?: return
        if (set) {
            loadSeatFighters(seats)
        } else {
            for (seat in seats) {
                if (seat.userId != VoiceRoomManager.getInstance().getOwnerId()) {
                    seat.fighterUser = null
                }
                seatsLiveData.postValue(seats)
            }
        }
    }

    /**
     * 加载麦位用户信息
     */
    private fun loadSeatFighters(seats: List<VoiceRoomSeatEntity>?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Seated ids are sent comma-joined, for example "11,12,13", with groupId.
            val result = CommunitySource.fetchFighterUsersInfo(getApplication(), userIds.joinToString(","), groupId)
            // Code 1 is treated as success by every server call in this class.
            if (result != null && result.code == 1) {
                val list = (result.data as ListResult<FighterUserInfo>?)?.list
                seats?.forEach { seat ->
                    seat.fighterUser = null
                    if (list != null) {
                        for (info in list) {
                            if (seat.userId == info.id.toString()) {
                                seat.fighterUser = info
                                break
                            }
                        }
                    }
                }
            }
            // Posted even when the request fails, so profile changes made in updateSeats still
            // reach observers while fighter info keeps its earlier values.
            seatsLiveData.postValue(seats)
        }
    }

    /**
     * 加载听众
     */
    private fun loadAudiences() {
        if (audienceInitialized) {
            return
        }
        audienceInitialized = true
        // The loading flag is raised only for users who are not seated.
        if (seatedLiveData.value != true) {
            loadingLiveData.postValue(true)
        }

        val service = VoiceRoomEngine.getInstance(getApplication())
        // The list passed to the callback is merged into the audience, whatever code the call
        // returns.
        service.getUserInfoList(null) { code, msg, list ->
            Log.e(TAG, "fetchAudiencesIfNotInit: $code - $msg")
            val oldList = audiencesLiveData.value
            val ids = oldList?.map {
                it.id
            }
            val audiences = arrayListOf<AudienceEntity>()
            oldList?.run {
                audiences.addAll(this)
            }
            list?.forEach {
                // Seated users and ids already listed are skipped; existing entries keep their
                // order and new ones go to the end, with the tag read through toIntTolerance.
                if (!talkUserIdsMap.containsKey(it.userId) && ids?.contains(it.userId) != true) {
                    audiences.add(AudienceEntity(it.userId, it.name, it.avatar, it.tag.toIntTolerance()))
                }
            }
            audiencesLiveData.postValue(audiences)
        }
    }

    /**
     * 开关房间麦克风
     * @param open true打开麦克风
     */
    fun toggleMic(open: Boolean) {
        // The mic preference is saved first, whether the mic ends up opened or closed.
        VoiceRoomHelper3.setRoomMic(open)
        // Closing always mutes and stops the microphone, seated or not.
        if (!open) {
            val service = VoiceRoomEngine.getInstance(getApplication())
            service.muteLocalAudio(true)
            service.stopMicrophone()
            return
        }
        // Opening takes effect only for a seated user whose seat is not muted; on a seat muted by
        // the owner, the mic stays off.
        if (seatedLiveData.value != true) {
            return
        }
        val selfSeatIndex = talkUserIdsMap[TUILogin.getUserId()]
        if (selfSeatIndex != null) {
            val shouldUnmute = seatsLiveData.value?.get(selfSeatIndex)?.let {
                !it.isMute
            } ?: false
            if (shouldUnmute) {
                val service = VoiceRoomEngine.getInstance(getApplication())
                service.muteLocalAudio(false)
                service.startMicrophone()
            }
        }
    }

    /**
     * A user counts as speaking above volume 15 while seated on an unmuted seat: volume 20 from
     * the user on seat 3 adds 3, and volumes from unseated users are ignored.
     */
    fun updateSpeakingSeats(values: List<TRTCCloudDef.TRTCVolumeInfo>?) {
        speakingSeatIndexes.clear()
        val seats = seatsLiveData.value
        if (!values.isNullOrEmpty() && !seats.isNullOrEmpty()) {
            for (info in values) {
                if (info.volume > 15) {
                    val index = talkUserIdsMap[info.userId]
                    if (index != null && index < seats.size && !seats[index].isMute) {
                        speakingSeatIndexes.add(index)
                    }
                }
            }
        }
        // Posted even when empty, so speaking marks clear once everyone stops.
        speakingSeatsLiveData.postValue(speakingSeatIndexes)
    }

    fun autoEnterSeat() {
        // A user who already holds a seat is left where they are.
        if (talkUserIdsMap.containsKey(TUILogin.getUserId())) {
            return
        }
        // Seat 0 is only considered when the current user owns the room.
        val index = findFreeSeat()
        if (index >= 0) {
            VoiceRoomEngine.getInstance(getApplication())
                .enterSeat(index) { code, msg ->
                    Log.e(TAG, "autoEnterSeat: $code - $msg")
                }
            // false is posted when the request is sent, before the engine answers.
            seatAvailableLiveData.postValue(false)
        } else {
            seatAvailableLiveData.postValue(true)
        }
    }

    fun enterOrMoveSeat(seat: VoiceRoomSeatEntity?) {
        seat ?: return
        // Not seated means enter, seated elsewhere means move, and the same seat means nothing to
        // do.
        val seatIndex = talkUserIdsMap[TUILogin.getUserId()]
        if (seatIndex == null) {
            VoiceRoomEngine.getInstance(getApplication())
                .enterSeat(seat.index) { code, msg ->
                    Log.e(TAG, "enterSeat: $code - $msg")
                }
        } else if (seatIndex != seat.index) {
            VoiceRoomEngine.getInstance(getApplication())
                .moveSeat(seat.index) { code, msg ->
                    Log.e(TAG, "moveSeat: $code - $msg")
                }
        } else {
            Log.e(TAG, "enterOrMoveSeat: 无需操作")
        }
    }

    /**
     * 解封麦位并且上麦
     */
    fun unblockAndEnterSeat(seat: VoiceRoomSeatEntity?) {
        seat ?: return
        // The seat is reopened first, then after 300 ms on the main thread the user enters or
        // moves; the delay runs whatever code comes back.
        VoiceRoomEngine.getInstance(getApplication())
            .closeSeat(seat.index, false) { code, msg ->
                Log.e(TAG, "unblockSeat: $code - $msg")
                ThreadPool.mainThreadDelayed({
                    enterOrMoveSeat(seat)
                }, 300)
            }
    }

    /**
     * 上麦
     */
    fun pickSeat() {
        // Takes seat 0 for the current user, and only when the user is not already seated.
        if (seatedLiveData.value == true) {
            return
        }
        VoiceRoomEngine.getInstance(getApplication())
            .pickSeat(0, TUILogin.getUserId()) { code, msg ->
                Log.e(TAG, "pickSeat: $code - $msg")
            }
    }

    /**
     * 把用户拖上麦位
     * @param pickSeatIndex 麦位号，0为房主位，1-7是普通玩家位置
     */
    fun pickUserToSeat(userId: String?, pickSeatIndex: Int = -1) {
        if (TextUtils.isEmpty(userId)) {
            return
        }
        val seatIndex = resolveSeatIndex(pickSeatIndex)
        // Only indexes above 0 proceed, so the owner's seat 0 and a failed pick (-1) stop here
        // after resolveSeatIndex has shown its toast.
        if (seatIndex > 0) {
            VoiceRoomEngine.getInstance(getApplication())
                .pickSeat(seatIndex, userId) { code, msg ->
                    Log.e(TAG, "pickSeat: $code - $msg")
                    if (code != 0) {
                        ToastUtil.showToast(getApplication(), "")
                    }
                }
        }
    }

    /**
     * 上到指定麦位
     * @param pickSeatIndex 麦位号，0为房主位，1-7是普通玩家位置
     */
    fun enterUserToSeat(userId: String?, pickSeatIndex: Int = -1) {
        // Only the emptiness of userId is checked; the engine call enters the current user, not
        // userId.
        if (TextUtils.isEmpty(userId)) {
            return
        }
        val seatIndex = resolveSeatIndex(pickSeatIndex)
        if (seatIndex > 0) {
            VoiceRoomEngine.getInstance(getApplication())
                .enterSeat(seatIndex) { code, msg ->
                    Log.e(TAG, "enterSeat: $code - $msg")
                    if (code != 0) {
                        ToastUtil.showToast(getApplication(), "")
                    }
                }
        }
    }

    /**
     * 自动挑选麦位下标
     */
    private fun resolveSeatIndex(pickSeatIndex: Int): Int {
        // -1 asks for an automatic pick: with seats 1 and 2 occupied, findGuestSeat returns 3. The
        // index is returned unchanged and the callers drop 0 and -1.
        var seatIndex = pickSeatIndex
        if (seatIndex == -1) {
            seatIndex = findGuestSeat()
        }
        if (seatIndex != -1) {
            if (seatIndex == 0) {
                ToastUtil.showToast(getApplication(), "房主专属麦位~")
            }
        } else {
            ToastUtil.showToast(getApplication(), "")
        }
        return seatIndex
    }

    /**
     * 找出一个空的非房主麦位下标
     */
    private fun findGuestSeat(): Int {
        val seats = seatsLiveData.value ?: return -1
        val size = seats.size
        // A single seat can only be the owner's, so there is no guest seat.
        if (size == 1) {
            return -1
        }
        // Guest search starts at 1 and returns the lowest free index.
        for (i in 1 until size) {
            if (!seats[i].isUsed) {
                return i
            }
        }
        return -1
    }

    /**
     * 找出一个空麦位下标
     */
    private fun findFreeSeat(): Int {
        val seats = seatsLiveData.value ?: return -1
        val size = seats.size
        // A single seat would be index 0 only, so it is reported as having no free seat.
        if (size == 1) {
            return -1
        }
        for (i in 0 until size) {
            // Non-owners skip seat 0; an owner can get seat 0 when it is free.
            if (i == 0 && !VoiceRoomManager.getInstance().isSelfOwner()) {
                continue
            }
            if (!seats[i].isUsed) {
                return i
            }
        }
        return -1
    }

    /**
     * 封禁麦位
     */
    fun blockSeat(seat: VoiceRoomSeatEntity?) {
        seat ?: return
        // closeSeat with true closes the seat and with false reopens it, as unblockSeat does.
        VoiceRoomEngine.getInstance(getApplication())
            .closeSeat(seat.index, true) { code, msg ->
                Log.e(TAG, "blockSeat: $code - $msg")
            }
    }

    /**
     * 解封麦位
     */
    fun unblockSeat(seat: VoiceRoomSeatEntity?) {
        seat ?: return
        VoiceRoomEngine.getInstance(getApplication())
            .closeSeat(seat.index, false) { code, msg ->
                Log.e(TAG, "unblockSeat: $code - $msg")
            }
    }

    /**
     * 禁某人音
     */
    fun muteSeat(seat: VoiceRoomSeatEntity?) {
        seat ?: return
        // muteSeat acts on the seat index, so it affects whoever sits there.
        VoiceRoomEngine.getInstance(getApplication())
            .muteSeat(seat.index, true) { code, msg ->
                Log.e(TAG, "muteSeat: $code - $msg")
            }
    }

    /**
     * 解禁某人音
     */
    fun unmuteSeat(seat: VoiceRoomSeatEntity?) {
        seat ?: return
        VoiceRoomEngine.getInstance(getApplication())
            .muteSeat(seat.index, false) { code, msg ->
                Log.e(TAG, "unmuteSeat: $code - $msg")
            }
    }

    /**
     * 踢人
     */
    fun kickUser(userId: String?) {
        // Both the target user and the room id are required.
        if (userId.isNullOrBlank() || groupId.isNullOrBlank()) {
            return
        }
        // The group kick is wrapped in a task so that a seated user can be removed from the seat
        // first and the task run afterwards.
        val kickUserTask = Runnable {
            V2TIMManager.getGroupManager().kickGroupMember(groupId, listOf(userId), "", object :
                V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> {
                override fun onSuccess(p0: List<V2TIMGroupMemberOperationResult>?) {
                    ToastUtil.showToast(getApplication(), "")
                }

                override fun onError(p0: Int, p1: String?) {
                    ToastUtil.showToast(getApplication(), "")
                }
            })
        }
        // The seat is looked up through the map from the last updateSeats and bounds-checked
        // against the seat list.
        val index = talkUserIdsMap[userId]
        val seats = seatsLiveData.value
        val seat = if (index != null && seats != null && index < seats.size) {
            seats[index]
        } else {
            null
        }
        if (seat != null) {
            // A seated user is passed with a callback that kicks them from the seat, then runs the
            // group kick.
            VoiceRoomHelper.updateRoomSlots(groupId, userId) {
                kickFromSeat(seat, kickUserTask)
            }
        } else {
            // An unseated user gets the slot update and the group kick straight away.
            VoiceRoomHelper.updateRoomSlots(groupId, userId)
            kickUserTask.run()
        }
    }

    private fun kickFromSeat(seat: VoiceRoomSeatEntity, kickUserTask: Runnable) {
        VoiceRoomEngine.getInstance(getApplication())
            .kickSeat(seat.index) { code, msg ->
                Log.e(TAG, "kickSeat: $code - $msg")
                // The group kick runs whatever code the seat kick returns.
                kickUserTask.run()
            }
    }

    /**
     * 添加听众
     */
    fun addAudience(user: VoiceRoomUser) {
        // Seated users are not audience members.
        if (talkUserIdsMap.containsKey(user.userId)) {
            return
        }
        val oldList = audiencesLiveData.value
        val hasOld = !oldList.isNullOrEmpty()
        if (hasOld) {
            oldList?.forEach {
                // return exits addAudience entirely, since forEach is inline, so an id already
                // listed adds nothing.
                if (it.id == user.userId) {
                    return
                }
            }
        }
        val list = arrayListOf<AudienceEntity>()
        // The new user goes to the front of a fresh list, with older entries after it.
        list.add(AudienceEntity(user.userId, user.name, user.avatar, user.tag.toIntTolerance()))
        if (hasOld) {
            list.addAll(oldList!!)
        }
        // Set with value, so this must be called on the main thread.
        audiencesLiveData.value = list
    }

    /**
     * 移除听众
     */
    fun removeAudience(user: VoiceRoomUser) {
        // Builds a new list without the user's id rather than changing the old one; value is set,
        // so this must be called on the main thread.
        val list = audiencesLiveData.value
        if (list.isNullOrEmpty()) {
            return
        }
        val newList = arrayListOf<AudienceEntity>()
        list.forEach {
            if (it.id != user.userId) {
                newList.add(it)
            }
        }
        audiencesLiveData.value = newList
    }

    /**
     * roomStatus值变化
     */
    fun changeGameStatusFromText(value: String?) {
        // Applies a room status read from text, such as a room attribute, only on the local copy
        // with no server call.
        val roomInfo = roomInfoValue() ?: return
        // Text that is not a number becomes -1, which goes through the same validity check as any
        // other status.
        val newGameStatus = value?.toIntOrNull() ?: -1

        if (roomInfo.roomStatus == newGameStatus) {
            return
        }

        if (VoiceRoomInfo.isValidStatus(newGameStatus)) {
            roomInfo.roomStatus = newGameStatus
            // Status 100 adds the current user to gamePlaymate once, creating the list when it is
            // missing.
            if (newGameStatus == 100) {
                if (roomInfo.gamePlaymate?.contains(TUILogin.getUserId()) != true) {
                    if (roomInfo.gamePlaymate == null) {
                        roomInfo.gamePlaymate = arrayListOf()
                    }
                    roomInfo.gamePlaymate?.add(TUILogin.getUserId())
                }
            }
            roomInfoLiveData().postValue(roomInfo)
        }
    }

    /**
     * 获取房间详情
     */
    private fun roomInfoValue() = roomInfoLiveData().value

    /**
     * 房间数据
     */
    fun roomInfoLiveData(): MutableLiveData<VoiceRoomInfo> {
        // The inherited data LiveData holds the room info that requestData loads.
        return data
    }

    /**
     * 发送图片
     */
    fun sendImage(roomId: Int, imgPath: String) {
        viewModelScope.launch {
            // The screenshot is uploaded on IO under the path "voiceroom/<roomId>".
            val appScreenshot = withContext(Dispatchers.IO) {
                VideoImageUploader.uploadScreenshot(getApplication(), "voiceroom/$roomId", imgPath)
            }
            if (appScreenshot != null) {
                if (!appScreenshot.url.isNullOrBlank()) {
                    // Posted as url?width*height, for example "…/a.png?720*1280".
                    screenshotUrlLiveData.postValue(appScreenshot.url + "?" + appScreenshot.width + "*" + appScreenshot.height)
                } else {
                    ToastUtil.showToast(getApplication(), "图片发送失败~")
                }
            } else {
                ToastUtil.showToast(getApplication(), "图片发送失败~")
            }
        }
    }

    /**
     * 退出当前房间
     */
    fun exitRoom() {
        // 释放浮窗
        SingleFloatingManager.manager.release()
        // Order: release the floating window, update room slots for the current user, reset the
        // last-join marker to 0, then ask the engine to exit.
        VoiceRoomHelper.updateRoomSlots(groupId, TUILogin.getUserId())
        VoiceRoomHelper3.setLastJoin(0)
        VoiceRoomEngine.getInstance(getApplication()).exitRoom { code, msg ->
            Log.e(TAG, "exitRoom: $code - $msg")
        }
    }

    /**
     * 设置显示游戏选择页
     */
    fun openGameSelect() {
        // Set with value, so this must be called on the main thread.
        showGameSelectEvent.value = true
    }

    /**
     * 设置显示房间编辑页
     */
    fun openRoomEdit() {
        showRoomEditEvent.value = true
    }

    /**
     * 修改房间名
     */
    fun updateRoomName(roomInfo: VoiceRoomInfo) {
        // Updates for a different room id are ignored; the held room object is changed in place
        // and posted again, as in the three methods below.
        val current = roomInfoValue() ?: return
        if (current.id != roomInfo.id) {
            return
        }
        current.name = roomInfo.name
        roomInfoLiveData().postValue(current)
    }

    /**
     * 修改房间文案
     */
    fun updateGreeting(roomInfo: VoiceRoomInfo) {
        val current = roomInfoValue() ?: return
        if (current.id != roomInfo.id) {
            return
        }
        current.greeting = roomInfo.greeting
        roomInfoLiveData().postValue(current)
    }

    /**
     * 修改房间密码
     */
    fun updatePassword(roomInfo: VoiceRoomInfo) {
        val current = roomInfoValue() ?: return
        if (current.id != roomInfo.id) {
            return
        }
        current.setPassword(roomInfo.password)
        roomInfoLiveData().postValue(current)
    }

    /**
     * 修改房间人数
     */
    fun updateMaxPlayers(roomInfo: VoiceRoomInfo) {
        val current = roomInfoValue() ?: return
        if (current.id != roomInfo.id) {
            return
        }
        current.maxPlayers = roomInfo.maxPlayers
        roomInfoLiveData().postValue(current)
    }

    /**
     * 是否在“开黑”倒计时状态
     */
    fun isCountingDown(): Boolean {
        // A missing value counts as 0, not counting down.
        return (countdownLiveData.value ?: 0) > 0
    }

    /**
     * 获取房间状态
     */
    fun getGameStatus(): Int {
        // Returns 0 when no room info has loaded.
        return roomInfoValue()?.roomStatus ?: 0
    }

    /**
     * 修改游戏状态
     */
    fun changeGameStatus(newGameStatus: Int) {
        // The local status changes only after the server accepts it, and the request carries the
        // seated user ids comma-joined.
        val roomInfo = roomInfoValue() ?: return
        if (roomInfo.roomStatus == newGameStatus) {
            return
        }
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                CommunitySource.voiceRoomUpdateGameStatus(
                    getApplication(), roomInfo.id, newGameStatus,
                    talkUserIdsMap.keys.joinToString(",")
                )
            }
            if (result != null && result.code == 1) {
                roomInfoLiveData().value?.run {
                    roomStatus = newGameStatus
                    roomInfoLiveData().postValue(this)
                }
                ToastUtil.showToast(getApplication(), "")
                // Also writes the status into the room attribute "game_status", which other
                // members can read through changeGameStatusFromText.
                VoiceRoomEngine.getInstance(getApplication())
                    .setRoomAttribute("game_status", newGameStatus.toString()) { code, msg ->
                        Log.e(TAG, "changeGameStatus: $code-$msg")
                    }
            } else {
                ToastUtil.showToast(getApplication(), "")
            }
        }
    }

    /**
     * 语音房快速开黑
     */
    fun inviteFriend(fighterId: Int, limitId: Int) {
        // Runs wholly on IO; startCountdown moves to the main thread itself, so starting the timer
        // here is allowed.
        viewModelScope.launch(Dispatchers.IO) {
            val result = CommunitySource.publishFighter(getApplication(), fighterId.toString())
            if (result != null && result.code == 1) {
                result.data?.run {
                    // publishResult 1 starts the countdown from recruitAt and reports success; 3
                    // reports the daily limit. Any other value, null data or a failed request
                    // falls through to the failure branch below.
                    if (publishResult == 1) {
                        startCountdown(recruitAt)
                        inviteResultLiveData.postValue(true)
                        ToastUtil.showToast(getApplication(), FighterViewModel.errorMessageOf(result.msg, "系统将自动邀请玩家参与带打哦"))
                        FighterReporter.reportAutoInviteDialog(limitId)
                        return@launch
                    } else if (publishResult == 3) {
                        inviteResultLiveData.postValue(false)
                        ToastUtil.showToast(getApplication(), FighterViewModel.errorMessageOf(result.msg, "每天仅能推送5次哦"))
                        FighterReporter.reportDailyLimitDialog(limitId)
                        return@launch
                    }
                }
            }
            inviteResultLiveData.postValue(false)
            ToastUtil.showToast(getApplication(), "")
        }
    }

    /**
     * 设置群标签，房主创建房间
     */
    fun createRoom(gameId: Int, roomName: String, maxPlayers: Int, password: String) {
        // The room name is checked on IO before publishing; a rejected name posts false and shows
        // the returned message.
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                // 房间名校验不通过时返回提示文案
                val error = VoiceRoomHelper2.validateRoomName(roomName)
                if (!error.isNullOrEmpty()) {
                    inviteResultLiveData.postValue(false)
                    ToastUtil.showToast(getApplication(), error)
                    return@withContext null
                }
                CommunitySource.publishVoiceRoom(getApplication(), gameId, roomName, "", maxPlayers.toString(), password)
            }
            if (result != null && result.code == 1) {
                // A successful publish starts the recruiting countdown from the server's recruitAt
                // seconds.
                startCountdown(result.data.recruitAt)
                inviteResultLiveData.postValue(true)
                // Locally only tags and name are copied; gameId, maxPlayers and password are not
                // written back here.
                roomInfoLiveData().value?.run {
                    tagList = result.data.tagList
                    tagIds = result.data.tagIds
                    name = roomName
                    roomInfoLiveData().postValue(this)
                }
            } else {
                inviteResultLiveData.postValue(false)
                ToastUtil.showToast(getApplication(), "")
            }
        }
    }

    /**
     * 编辑房间
     */
    fun editRoom(gameId: Int, roomName: String, maxPlayers: Int, password: String) {
        // Sends the same publish request as createRoom but reports through roomNameUpdate and
        // starts no countdown.
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                // 房间名校验不通过时返回提示文案
                val error = VoiceRoomHelper2.validateRoomName(roomName)
                if (!error.isNullOrEmpty()) {
                    roomNameUpdateLiveData.postValue(false)
                    ToastUtil.showToast(getApplication(), error)
                    return@withContext null
                }
                CommunitySource.publishVoiceRoom(getApplication(), gameId, roomName, "", maxPlayers.toString(), password)
            }
            if (result != null && result.code == 1) {
                roomNameUpdateLiveData.postValue(true)
                roomInfoLiveData().value?.run {
                    tagList = result.data.tagList
                    tagIds = result.data.tagIds
                    name = roomName
                    roomInfoLiveData().postValue(this)
                }
            } else {
                roomNameUpdateLiveData.postValue(false)
                ToastUtil.showToast(getApplication(), "")
            }
        }
    }

    /**
     * 游戏选择切换
     */
    fun bindGame(planet: Community) {
        // Without a room id the bind fails at once.
        if (groupId.isNullOrBlank()) {
            gameBindLiveData.postValue(false)
            ToastUtil.showToast(getApplication(), R.string.data_exception)
            return
        }
        // Picking the current game counts as success without any request.
        if (roomInfoLiveData().value?.gameId == planet.id) {
            gameBindLiveData.postValue(true)
            return
        }
        // A room id that is not a number ends the call with no result posted.
        val roomId = groupId?.toIntOrNull() ?: return
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val context = getApplication<Application>()
                val result = CommunitySource.voiceRoomSwitchPlanet(context, roomId, planet.id.toString())
                // A null result posts nothing, so observers get no bind result.
                if (result != null) {
                    if (result.code == 1) {
                        roomInfoLiveData().value?.run {
                            gameId = planet.id
                            gameName = planet.name
                            gameIcon = planet.icon
                            pkgName = planet.pkgName
                            tagList = result.data?.tagList
                            tagIds = result.data?.tagIds
                            // supportOrder falls back to false when the response has no data.
                            supportOrder = result.data?.supportOrder ?: false
                            roomInfoLiveData().postValue(this)
                        }
                        // The WeChat group is looked up again for the new game.
                        setWechatGroupFor(planet.id)
                        gameBindLiveData.postValue(true)
                    } else {
                        gameBindLiveData.postValue(false)
                        ToastUtil.showToast(context, R.string.server_exception)
                    }
                }
            }
        }
    }

    /**
     * 查询游戏对应的微信群
     */
    private fun setWechatGroupFor(gameId: Int) {
        // Ids of 0 or below clear the group.
        if (gameId <= 0) {
            wechatGroupLiveData.postValue(null)
            return
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val result = CommunitySource.fetchPlanetsWechatGroup(getApplication(), gameId.toString())
                if (result != null) {
                    if (result.code == 1) {
                        // Takes the first group in the list, or null when the list is empty; a
                        // null result leaves the current value in place.
                        wechatGroupLiveData.postValue(result.data?.list?.takeIf {
                            it.isNotEmpty()
                        }?.get(0))
                    } else {
                        wechatGroupLiveData.postValue(null)
                    }
                }
            }
        }
    }

    /**
     * Loads room info for groupId; only a code 1 response triggers the WeChat group lookup and
     * countdown handling below.
     */
    override fun requestData(): ResponseData<VoiceRoomInfo>? {
        return CommunitySource.fetchVoiceRoomInfoByRoomId(getApplication(), groupId)?.apply {
            if (code == 1) {
                // 查询游戏对应的微信群
                val gameId = data?.gameId ?: 0
                if (gameId > 0) {
                    setWechatGroupFor(gameId)
                }

                // A positive recruitAt starts the countdown only for the room owner; other users
                // get no countdown change, while 0 or below resets it to 0.
                if (data != null && data.recruitAt > 0) {
                    if (data.ownerId == UserPreferenceHelper.getUserId(getApplication())) {
                        startCountdown(data.recruitAt)
                    }
                } else {
                    countdownLiveData.postValue(0)
                }
            }
        }
    }

    /**
     * 在主线程开始倒计时，单位秒
     */
    fun startCountdown(maxStartTime: Int) {
        // CountDownTimer is started from the main thread, so callers on any thread go through
        // here.
        ThreadPool.mainThread {
            startCountdownTimer(maxStartTime)
        }
    }

    private fun startCountdownTimer(maxStartTime: Int) {
        // The old timer is cancelled first, and a non-positive start clears the count.
        countDownTimer?.cancel()
        if (maxStartTime <= 0) {
            countdownLiveData.value = 0
            return
        }
        // 30 gives a 30000 ms timer that ticks every second; onTick gets the remaining
        // milliseconds and truncates them, so 29500 shows 29, and onFinish sets 0.
        countDownTimer = object : CountDownTimer(maxStartTime * 1000L, 1000) {
            override fun onTick(p0: Long) {
                countdownLiveData.value = (p0 / 1000).toInt()
            }

            override fun onFinish() {
                countdownLiveData.value = 0
            }

        }.apply {
            start()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the timer so it no longer writes to the LiveData after the ViewModel is cleared.
        countDownTimer?.cancel()
    }

}
