package com.galtenor.kxqp.im.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.galtenor.kxqp.im.VoiceRoomHelper3
import com.galtenor.kxqp.im.entity.VoiceRoomInfo
import com.galtenor.kxqp.im.vm.VoiceRoomViewModel
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.ActivityVoiceRoomBinding
import com.mibelor.ggspace.main.databinding.ViewVoiceRoomHeaderBinding
import com.mibelor.tuivoiceroom.model.VoiceRoomEngine
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback

/**
 * The voice room screen. It loads the server data of the room in EXTRA_ROOM_ID, looks up the
 * room's IM group and joins (or, for the owner, creates) it through JoinRoomCallback, and shows
 * the room header, the seats and the microphone state through VoiceRoomViewModel and the
 * voice-room engine.
 */
class VoiceRoomActivity : AppCompatActivity() {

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
    private lateinit var binding: ActivityVoiceRoomBinding
    private lateinit var headerBinding: ViewVoiceRoomHeaderBinding
    private lateinit var viewModel: VoiceRoomViewModel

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
        viewModel = ViewModelProvider(this).get(VoiceRoomViewModel::class.java)
        viewModel.groupId = roomId.toString()
        viewModel.roomInfoLiveData().observe(this) { info -> if (info != null) showRoom(info) }
        viewModel.seated.observe(this) { showVoiceState() }
        binding.micImage.setOnClickListener { viewModel.toggleMic(!VoiceRoomHelper3.isRoomMic()) }
        if (roomId <= 0) {
            finish()
            return
        }
        viewModel.loadData()
    }

    private fun showRoom(info: VoiceRoomInfo) {
        headerBinding.roomNameText.text = info.name
        binding.audiencesCountText.text = info.onlineCount
        if (groupLookedUp) {
            return
        }
        // The room's IM group has the room id as its id; JoinRoomCallback joins or creates it.
        groupLookedUp = true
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
}
