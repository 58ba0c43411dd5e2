package com.galtenor.kxqp.im.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2
import com.galtenor.kxqp.community.adapter.base.OnLoadMoreListener
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSelector
import com.galtenor.kxqp.im.CommentInputController
import com.galtenor.kxqp.im.FinalFighterManager
import com.galtenor.kxqp.im.InvitationAudienceSeatedHelper
import com.galtenor.kxqp.im.SeatOperateHelper
import com.galtenor.kxqp.im.VoiceRoomAudienceMenu
import com.galtenor.kxqp.im.VoiceRoomHelper
import com.galtenor.kxqp.im.VoiceRoomHelper3
import com.galtenor.kxqp.im.VoiceRoomMessageHelper
import com.galtenor.kxqp.im.VoiceRoomOperateHelper
import com.galtenor.kxqp.im.adapter.QuickPhraseAdapter
import com.galtenor.kxqp.im.adapter.VoiceRoomAudiencesAdapter
import com.galtenor.kxqp.im.adapter.VoiceRoomMessageAdapter
import com.galtenor.kxqp.im.entity.Fighter
import com.galtenor.kxqp.im.entity.VoiceRoomInfo
import com.galtenor.kxqp.im.entity.WechatGroup
import com.galtenor.kxqp.im.vm.FighterViewModel
import com.galtenor.kxqp.im.vm.GroupChatViewModel
import com.galtenor.kxqp.im.vm.QuickPhraseViewModel
import com.galtenor.kxqp.im.vm.VoiceRoomViewModel
import com.galtenor.kxqp.im.widgets.dialog.CreateFighterOrderDialog
import com.galtenor.kxqp.im.widgets.dialog.FighterUnfinishedDialog
import com.galtenor.kxqp.im.widgets.dialog.VoiceRoomEditDialog
import com.galtenor.kxqp.im.widgets.dialog.VoiceRoomSwitchPlanetDialog
import com.galtenor.kxqp.im.widgets.dialog.VoiceRoomTeamEditDialog
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.publicnumber.WeixinJumper
import com.galtenor.kxqp.util.ToastUtil
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.ActivityVoiceRoomBinding
import com.mibelor.ggspace.main.databinding.ViewVoiceRoomHeaderBinding
import com.mibelor.glide.ImageLoader
import com.mibelor.tuivoiceroom.model.VoiceRoomCallback
import com.mibelor.tuivoiceroom.model.VoiceRoomDef
import com.mibelor.tuivoiceroom.model.VoiceRoomEngine
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.util.IMHelper

/**
 * The voice room screen. It loads the server data of the room in EXTRA_ROOM_ID, logs in to IM, looks up the
 * room's IM group and joins (or, for the owner, creates) it through JoinRoomCallback, and joins the room's
 * parts: header and its menu, audiences, seats, messages and their input, mic and mute, requirement, fighters,
 * ship status and WeChat group. The room engine's events come in as its RoomListener.
 */
class VoiceRoomActivity : AppCompatActivity(), VoiceRoomCallback.RoomListener {

    companion object {
        private const val TAG = "VoiceRoomActivity"
        const val EXTRA_ROOM_ID = "id"
        const val EXTRA_BACK_INFO = "back_info"

        /**
         * Opens the room last joined; nothing opens when there is none.
         */
        @JvmStatic
        fun start(context: Context) {
            start(context, VoiceRoomHelper3.getLastJoin())
        }

        @JvmStatic
        fun start(context: Context, roomId: Int, backInfo: String? = null) {
            if (roomId <= 0) {
                return
            }
            val intent = Intent(context, VoiceRoomActivity::class.java)
                .putExtra(EXTRA_ROOM_ID, roomId)
                .putExtra(EXTRA_BACK_INFO, backInfo)
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun getRoomId(activity: VoiceRoomActivity): Int = activity.roomId

        @JvmStatic
        fun getRoomService(activity: VoiceRoomActivity): VoiceRoomEngine? =
            VoiceRoomEngine.getInstance(activity.applicationContext)

        @JvmStatic
        fun getHeaderBinding(activity: VoiceRoomActivity): ViewVoiceRoomHeaderBinding = activity.headerBinding

        /**
         * The room's game as an app entry for the download button; null before the room data
         * has loaded.
         */
        @JvmStatic
        fun getGame(activity: VoiceRoomActivity): GaltenorAppInfo? {
            val info = activity.viewModel.roomInfoLiveData().value ?: return null
            return GaltenorAppInfo(info.pkgName, 0).apply { appName = info.gameName }
        }

        @JvmStatic
        fun onJoinSuccess(activity: VoiceRoomActivity) {
            VoiceRoomHelper3.setRoomId(activity.roomId)
            activity.runOnUiThread { activity.showVoiceState() }
        }

        @JvmStatic
        fun onRoomEntered(activity: VoiceRoomActivity, id: Int, avatar: String?) {
            Log.d(TAG, "onRoomEntered: $id, $avatar")
            val engine = VoiceRoomEngine.getInstance(activity.applicationContext)
            activity.viewModel.updateSeats(engine.seats)
            activity.runOnUiThread { activity.showVoiceState() }
        }
    }

    private var roomId = 0
    private var backInfo: String? = null
    private var groupLookedUp = false
    private var wechatGroup: WechatGroup? = null
    private lateinit var binding: ActivityVoiceRoomBinding
    private lateinit var headerBinding: ViewVoiceRoomHeaderBinding
    private lateinit var viewModel: VoiceRoomViewModel
    private lateinit var fighterViewModel: FighterViewModel
    private lateinit var messageHelper: VoiceRoomMessageHelper
    private lateinit var commentInput: CommentInputController

    fun getBackInfo(): String? = backInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        roomId = intent.getIntExtra(EXTRA_ROOM_ID, 0)
        backInfo = intent.getStringExtra(EXTRA_BACK_INFO)
        binding = ActivityVoiceRoomBinding.inflate(layoutInflater)
        setContentView(binding.root)
        headerBinding = ViewVoiceRoomHeaderBinding.bind(
            layoutInflater.inflate(R.layout.view_voice_room_header, binding.containerLayout, false)
        )
        binding.containerLayout.addView(headerBinding.root)
        headerBinding.roomIdText.text = roomId.toString()
        val provider = ViewModelProvider(this)
        viewModel = provider.get(VoiceRoomViewModel::class.java)
        viewModel.groupId = roomId.toString()
        viewModel.roomInfoLiveData().observe(this) { info -> if (info != null) showRoom(info) }
        viewModel.seated.observe(this) { showVoiceState() }
        binding.micImage.setOnClickListener { viewModel.toggleMic(!VoiceRoomHelper3.isRoomMic()); showVoiceState() }
        binding.roomMuteImage.setOnClickListener { VoiceRoomHelper3.setRoomMute(!VoiceRoomHelper3.isRoomMute()); showVoiceState() }
        showVoiceState()
        if (roomId <= 0) {
            finish()
            return
        }
        VoiceRoomEngine.getInstance(applicationContext).setListener(this)
        joinMessages(provider)
        joinMembers()
        joinRoomEvents()
        joinFighters(provider)
        val operateHelper = VoiceRoomOperateHelper(this)
        headerBinding.roomOperateIcon.setOnClickListener { room()?.let { operateHelper.show11(it) } }
        headerBinding.roomShareIcon.setOnClickListener { room()?.let { share(it) } }
        headerBinding.downloadButton.setOnDownLoadClickListener(DownloadCallback(headerBinding.downloadButton, this))
        binding.editRequirementsText.setOnClickListener { VoiceRoomEditDialog.create().showIn(supportFragmentManager) }
        binding.editTeamLayout.setOnClickListener {
            room()?.let { VoiceRoomTeamEditDialog.create(it.gameId, it.tagIds).showIn(supportFragmentManager) }
        }
        binding.shipStatusView.setOnClickListener {
            val info = room()
            if (info != null && !viewModel.isCountingDown()) {
                VoiceRoomTeamEditDialog.create(info.gameId, info.tagIds, true).showIn(supportFragmentManager)
            }
        }
        binding.wechatGroupView.setOnClickListener {
            wechatGroup?.let { WeixinJumper.launchMiniProgram(this, it.appId, it.deeplink) }
        }
        binding.imLoginErrorView.setOnClickListener { loginAndJoin() }
        viewModel.loadData()
    }

    private fun room(): VoiceRoomInfo? = viewModel.roomInfoLiveData().value

    private fun isOwner(info: VoiceRoomInfo?) =
        info != null && info.ownerId > 0 && info.ownerId == UserPreferenceHelper.getUserId(this)

    /** The message list, the group's history above it, and the input with its quick phrases. */
    private fun joinMessages(provider: ViewModelProvider) {
        val adapter = VoiceRoomMessageAdapter()
        binding.messageRecycler.layoutManager = LinearLayoutManager(this)
        binding.messageRecycler.adapter = adapter
        messageHelper = VoiceRoomMessageHelper(binding.messageRecycler, adapter)
        val chat = provider.get(GroupChatViewModel::class.java)
        chat.groupId = roomId.toString()
        chat.getMessagesLiveData().observe(this) { adapter.prependMessages(it) }
        chat.getLoadStatusLiveData().observe(this) { adapter.setHistoryState(it) }
        adapter.loadMoreListener = OnLoadMoreListener { chat.loadGroupMessages() }
        chat.loadGroupMessages()

        val panel = layoutInflater.inflate(R.layout.layout_comment_input_panel, binding.actRootLayout, false)
        binding.actRootLayout.addView(panel)
        commentInput = CommentInputController(panel) { send(it) }
        binding.inputText.setOnClickListener { commentInput.show() }
        val phrases = QuickPhraseAdapter()
        phrases.setClickListener { _, name -> send(name) }
        findViewById<RecyclerView>(R.id.rv_quick_phrase).adapter = phrases
        provider.get(QuickPhraseViewModel::class.java).run {
            randomPhrases.observe(this@VoiceRoomActivity) { phrases.submitList(it) }
            loadRandomPhrases()
        }
        viewModel.screenshotUrl.observe(this) { url ->
            messageHelper.sendChatMessage(url, TUILogin.getUserId() ?: "", "")
            VoiceRoomEngine.getInstance(applicationContext).sendRoomTextMsg(url) { code, msg -> Log.e(TAG, "send: $code - $msg") }
        }
    }

    /** The sent text is listed at once, then handed to the room's group. */
    private fun send(text: String) {
        messageHelper.sendText(text)
        VoiceRoomEngine.getInstance(applicationContext).sendRoomTextMsg(text) { code, msg -> Log.e(TAG, "send: $code - $msg") }
        commentInput.clear()
    }

    /** Audiences and seats from the room's model; their taps open their menus. */
    private fun joinMembers() {
        val menu = VoiceRoomAudienceMenu(this)
        val audiences = VoiceRoomAudiencesAdapter()
        audiences.noLoadMore()
        audiences.setItemClickListener { _, audience -> menu.showMenu(audience) }
        binding.audiencesRecycler.adapter = audiences
        viewModel.audiences.observe(this) { audiences.submitList(it) }
        binding.audiencesCountText.setOnClickListener {
            if (isOwner(room())) {
                startActivity(Intent(this, VoiceRoomAudiencesActivity::class.java)
                    .putExtra(VoiceRoomAudiencesActivity.EXTRA_SEAT_INDEX, -1))
            }
        }
        // The audience picked there is taken to the seat it was picked for (state holds the seat index).
        VoiceRoomHelper.userLiveData.observe(this) { viewModel.pickUserToSeat(it.userId, it.state) }

        val seatHelper = SeatOperateHelper(this)
        binding.seatsGroupView.clickListener = OnItemClickListener2 { _, seat -> seatHelper.showOperates(seat) }
        viewModel.seats.observe(this) { binding.seatsGroupView.bindSeats(it) }
        viewModel.speakingSeats.observe(this) { binding.seatsGroupView.setSpeakingSeats(it) }
        val invitation = InvitationAudienceSeatedHelper(this, viewModel)
        viewModel.seated.observe(this) { invitation.updateState(it) }
        viewModel.seatAvailable.observe(this) { if (it) ToastUtil.showToast(this, R.string.vr40_no_free_seat) }
    }

    /** The model's events that open dialogs or change the room's views, and the room edits of VoiceRoomHelper. */
    private fun joinRoomEvents() {
        viewModel.showGameSelect.observe(this) { VoiceRoomSwitchPlanetDialog.newInstance().showDialog(supportFragmentManager) }
        viewModel.showRoomEdit.observe(this) { VoiceRoomEditDialog.create().showIn(supportFragmentManager) }
        viewModel.inviteResult.observe(this) { if (it) sendCommand("发布房间", "发布了房间") }
        viewModel.countdown.observe(this) { binding.shipStatusView.setRecruitCount(it) }
        viewModel.wechatGroup.observe(this) {
            wechatGroup = it
            binding.wechatGroupView.isVisible = it != null
        }
        VoiceRoomHelper.nameLiveData.observe(this) { viewModel.updateRoomName(it) }
        VoiceRoomHelper.greetingLiveData.observe(this) { viewModel.updateGreeting(it) }
        VoiceRoomHelper.passwordLiveData.observe(this) { viewModel.updatePassword(it) }
        VoiceRoomHelper.maxPlayersLiveData.observe(this) { viewModel.updateMaxPlayers(it) }
    }

    /** The room's fighter order: its info, the owner's create and cancel, and the operate button. */
    private fun joinFighters(provider: ViewModelProvider) {
        fighterViewModel = provider.get(FighterViewModel::class.java)
        fighterViewModel.fighterId = roomId.toString()
        // the final settlement dialog takes the room and the order (FinalFighterDialog.newInstance)
        binding.fighterOperatesView.fighterCount = roomId
        binding.fighterOperatesView.bindViewModel(this, fighterViewModel)
        fighterViewModel.fighterLiveData.observe(this) { showFighter(it) }
        fighterViewModel.createdEvent.observe(this) {
            sendCommand("创建带打", "创建了带打")
            messageHelper.sendScoreSettlementNotice()
        }
        fighterViewModel.cancelledEvent.observe(this) { sendCommand("取消带打", "取消了带打") }
        fighterViewModel.startedEvent.observe(this) { sendCommand("开始带打", "开始了带打") }
        fighterViewModel.readyState.observe(this) { sendCommand(if (it) "已准备" else "取消准备", if (it) "已准备" else "取消准备") }
        fighterViewModel.fighterResult.observe(this) {
            if (it.isFinished()) {
                sendCommand("带打通关，本局结算完成", "带打通关，本局结算完成")
            } else {
                sendCommand("带打未通关，本局免费", "带打未通关，本局免费")
                FighterUnfinishedDialog(this).show()
            }
        }
        binding.createFighterText.setOnClickListener {
            CreateFighterOrderDialog.newInstance(room()?.gameId ?: 0).showDialog(supportFragmentManager)
        }
        binding.cancelFighterText.setOnClickListener { fighterViewModel.cancelFighter() }
        fighterViewModel.refreshFighter()
    }

    /** A room command goes to the group and is listed here as the sender sees it. */
    private fun sendCommand(cmd: String, message: String) {
        FighterViewModel.sendCommand(VoiceRoomEngine.getInstance(applicationContext), cmd, message)
        messageHelper.sendCommandMessage(cmd, message, TUILogin.getUserId() ?: "", getString(R.string.vr40_me))
    }

    private fun showFighter(fighter: Fighter?) {
        val owner = isOwner(room())
        binding.fighterInfoLayout.isVisible = fighter != null
        binding.createFighterText.isVisible = owner && fighter == null
        binding.cancelFighterText.isVisible = owner && fighter?.status == Fighter.STATUS_CREATED
        fighter ?: return
        binding.typeNameText.text = fighter.goodsName
        binding.priceText.text = if (fighter.price <= 0) getString(R.string.vr40_free) else getString(R.string.vr40_price, fighter.price)
        binding.freeCountText.text = getString(R.string.vr40_free_count, fighter.user?.freeCount ?: 0)
        binding.fighterOperatesView.fighterIndex = fighter.id
    }

    override fun onResume() {
        super.onResume()
        FinalFighterManager.showFinalFighterDialogIfNeeded(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!::commentInput.isInitialized || !commentInput.handleBackPressed()) {
            super.onBackPressed()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The input's image picker answers 101 with the picked image's path.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            PhotoSelector.obtainPathResult(data)?.firstOrNull()?.let { viewModel.sendImage(roomId, it) }
        }
    }

    private fun share(info: VoiceRoomInfo) {
        val text = listOfNotNull(info.name, info.shareLink).joinToString(" ")
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text), getString(R.string.vr40_share_room)))
    }

    private fun showRoom(info: VoiceRoomInfo) {
        headerBinding.roomNameText.text = info.name
        headerBinding.gameStatusText.text = info.roomStatusText
        headerBinding.downloadButton.isVisible = !info.pkgName.isNullOrEmpty()
        ImageLoader.with(this).load(info.avatar).placeholder(R.drawable.core_ic_avatar).into(headerBinding.roomImage)
        binding.audiencesCountText.text = info.onlineCount
        binding.requirementText.text = info.tagList?.joinToString(" ") { it.name + it.value }
        val owner = isOwner(info)
        binding.editRequirementsText.isVisible = owner
        binding.editTeamLayout.isVisible = owner
        binding.shipStatusView.isVisible = owner
        showFighter(fighterViewModel.fighterLiveData.value)
        if (groupLookedUp) {
            return
        }
        groupLookedUp = true
        loginAndJoin()
    }

    /**
     * Logs in to IM first: a user not logged in gets the login view, a failed login the error view (a tap
     * retries). Then the room's IM group, which has the room id as its id, is joined or created through
     * JoinRoomCallback.
     */
    private fun loginAndJoin() {
        val info = room() ?: return
        IMHelper.login(this, object : TUICallback() {
            override fun onSuccess() {
                runOnUiThread {
                    binding.goLoginView.hide()
                    binding.imLoginErrorView.hide()
                    joinGroup(info)
                }
            }

            override fun onError(code: Int, desc: String?) {
                runOnUiThread {
                    // -99: not logged in to the app, so the login view instead of the error view
                    if (code == -99) binding.goLoginView.show() else binding.imLoginErrorView.show()
                }
            }
        })
    }

    private fun joinGroup(info: VoiceRoomInfo) {
        val callback = JoinRoomCallback(this, info)
        V2TIMManager.getGroupManager().getGroupsInfo(listOf(roomId.toString()),
            object : V2TIMValueCallback<List<V2TIMGroupInfoResult>> {
                override fun onSuccess(results: List<V2TIMGroupInfoResult>?) {
                    callback.onSuccess(results?.firstOrNull())
                }

                override fun onError(code: Int, desc: String?) {
                    callback.onError(code, desc)
                }
            })
    }

    private fun showVoiceState() {
        binding.micImage.isSelected = VoiceRoomHelper3.isRoomMic()
        binding.roomMuteImage.isSelected = VoiceRoomHelper3.isRoomMute()
    }

    override fun onDestroy() {
        super.onDestroy()
        VoiceRoomEngine.getInstance(applicationContext).setListener(null)
    }

    // The room engine's events, on the main thread.
    override fun onSeatListChange(seats: List<VoiceRoomDef.VoiceRoomSeatUser>) {
        runOnUiThread { viewModel.updateSeats(seats) }
    }

    override fun onAudienceEnter(user: VoiceRoomDef.VoiceRoomUser) {
        runOnUiThread {
            viewModel.addAudience(user)
            messageHelper.sendUserBoarded(user)
        }
    }

    override fun onAudienceExit(user: VoiceRoomDef.VoiceRoomUser) {
        runOnUiThread { viewModel.removeAudience(user) }
    }

    override fun onRecvRoomTextMsg(message: String, user: VoiceRoomDef.VoiceRoomUser) {
        runOnUiThread { messageHelper.sendChatMessage(message, user.id ?: "", user.name ?: "") }
    }

    override fun onRecvRoomCustomMsg(cmd: String, message: String, user: VoiceRoomDef.VoiceRoomUser) {
        val userId = user.id ?: ""
        runOnUiThread {
            when {
                VoiceRoomMessageHelper.isGameStatusCommand(cmd, userId) -> viewModel.changeGameStatusFromText(message)
                VoiceRoomMessageHelper.isPreparedByOthers(cmd, userId) -> viewModel.setSeatUserState(true, userId)
                VoiceRoomMessageHelper.isUnpreparedByOthers(cmd, userId) -> viewModel.setSeatUserState(false, userId)
            }
            if (VoiceRoomMessageHelper.isRoomControlCommand(cmd)) {
                messageHelper.sendCommandMessage(cmd, message, userId, user.name ?: "")
                fighterViewModel.refreshFighter()
            }
        }
    }
}
