/*
 * Builds and posts the message rows shown in a voice room's chat list. The companion functions
 * decide whether a command string counts for a given sender, using the sender's owner status from
 * VoiceRoomManager. They also turn raw text, image links or commands into VoiceRoomMessageEntity
 * objects with styled, clickable name spans. The instance methods pass those entities to the
 * adapter. Chat and command posts then scroll the RecyclerView to its last position.
 */
package com.galtenor.kxqp.im

import android.text.SpannableStringBuilder
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.mibelor.tuivoiceroom.model.VoiceRoomDef.VoiceRoomUser
import com.mibelor.tuivoiceroom.model.impl.room.service.VoiceRoomManager
import com.galtenor.kxqp.community.helper.DisplayUtils
import com.galtenor.kxqp.community.helper.appendClickableColorText
import com.galtenor.kxqp.community.helper.appendLineSpacing
import com.galtenor.kxqp.community.ui.PersonalHomeActivity
import com.galtenor.kxqp.emoji.EmojiSpanHelper
import com.galtenor.kxqp.im.adapter.VoiceRoomMessageAdapter
import com.galtenor.kxqp.im.entity.VoiceRoomMessageEntity
import com.galtenor.kxqp.ui.util.ext.toIntTolerance
import kotlin.text.isNullOrBlank

/**
 * des: 语音房消息发送工具
 */
class VoiceRoomMessageHelper(private val rvMsg: RecyclerView, private val adapter: VoiceRoomMessageAdapter) {
    private var silence = false

    companion object MessageFactory {
        /**
         * 4 dp converted to pixels, and the spacing added through appendLineSpacing in front of an
         * owner's name in every built entity.
         */
        private val emojiSize: Float = DisplayUtils.dpToPx(4f).toFloat()
        /**
         * Worked out on first use through MaxImageWidthSupplier. NONE mode does no locking, so the
         * first read must not race across threads.
         */
        private val maxImageWidth: Float by lazy(LazyThreadSafetyMode.NONE, MaxImageWidthSupplier)

        /**
         * 是否为游戏状态指令
         */
        @JvmStatic
        fun isGameStatusCommand(cmd: String, userId: String): Boolean {
            // Each owner-only check needs both an exact string match and the sender being the room
            // owner, so the same text from a non-owner returns false.
            return VoiceRoomManager.getInstance().isOwner(userId) && cmd == "game_status"
        }

        /**
         * 是否为房间发布指令
         */
        @JvmStatic
        fun isPublishRoomCommand(cmd: String, userId: String): Boolean {
            return VoiceRoomManager.getInstance().isOwner(userId) && cmd == "发布房间"
        }

        /**
         * 是否为游戏创建指令
         */
        @JvmStatic
        fun isCreateGameCommand(cmd: String, userId: String): Boolean {
            return VoiceRoomManager.getInstance().isOwner(userId) && cmd == "创建带打"
        }

        /**
         * 是否为游戏取消指令
         */
        @JvmStatic
        fun isCancelGameCommand(cmd: String, userId: String): Boolean {
            return VoiceRoomManager.getInstance().isOwner(userId) && cmd == "取消带打"
        }

        /**
         * 是否为游戏开始指令
         */
        @JvmStatic
        fun isStartGameCommand(cmd: String, userId: String): Boolean {
            return VoiceRoomManager.getInstance().isOwner(userId) && cmd == "开始带打"
        }

        /**
         * 是否为带打通关指令
         */
        @JvmStatic
        fun isGameClearedCommand(cmd: String, userId: String): Boolean {
            return VoiceRoomManager.getInstance().isOwner(userId) && cmd == "带打通关，本局结算完成"
        }

        /**
         * 是否为带打未通关指令
         */
        @JvmStatic
        fun isGameFailedCommand(cmd: String, userId: String): Boolean {
            return VoiceRoomManager.getInstance().isOwner(userId) && cmd == "带打未通关，本局免费"
        }

        /**
         * 是否为其他人准备指令
         */
        @JvmStatic
        fun isPreparedByOthers(cmd: String, userId: String): Boolean {
            // Inverted owner check: ready and unready commands count only when a non-owner sends
            // them.
            return !VoiceRoomManager.getInstance().isOwner(userId) && cmd == "已准备"
        }

        /**
         * 是否为其他人取消准备指令
         */
        @JvmStatic
        fun isUnpreparedByOthers(cmd: String, userId: String): Boolean {
            return !VoiceRoomManager.getInstance().isOwner(userId) && cmd == "取消准备"
        }

        /**
         * 构建消息实体
         */
        @JvmStatic
        fun buildChatEntity(message: String, userId: String, name: String?): VoiceRoomMessageEntity {
            val entity = VoiceRoomMessageEntity()
            // A null or blank display name falls back to the raw user id.
            val userName = if (name.isNullOrBlank()) userId else name
            val builder = SpannableStringBuilder()
            // Owner messages get a leading spacing span and a space before the name. Non-owner
            // names start at the first character.
            if (VoiceRoomManager.getInstance().isOwner(userId)) {
                builder.appendLineSpacing(emojiSize).append(" ")
            }
            // Tapping the name opens that user's home page, using the id passed through
            // toIntTolerance.
            builder.appendClickableColorText(
                "$userName: ", 0xffaae2da.toInt(),
                View.OnClickListener { cv ->
                    PersonalHomeActivity.start(cv.context, userId.toIntTolerance())
                },
            )
            var matchImage = false
            // 图片消息格式：图片地址?宽*高
            if (message.startsWith("https://cdn")) {
                val lastAppend = message.lastIndexOf("?")
                // Rejects a '?' at index 0 or as the last character, so the size suffix is never
                // empty.
                if (lastAppend > 0 && lastAppend < message.length - 1) {
                    val append = message.substring(lastAppend + 1)
                    val split = append.split("*")
                    // Any other number of '*' parts leaves matchImage false, so the whole link is
                    // shown as plain text.
                    if (split.size == 2) {
                        entity.w = DisplayUtils.dpToPx(split[0].toIntTolerance().toFloat())
                        entity.h = DisplayUtils.dpToPx(split[1].toIntTolerance().toFloat())
                        // Limits the longer side to maxImageWidth and keeps the aspect ratio.
                        // Example with a 388.8 px cap and 600x300 px: the ratio is 2, so the size
                        // becomes 388x194. For 300x600, the ratio is 0.5, so it becomes 194x388. A
                        // zero side skips scaling, but the entry is still marked as an image.
                        if (maxImageWidth > 0 && entity.w != 0 && entity.h != 0) {
                            val ratio = entity.w.toFloat() / entity.h
                            if (ratio > 1) {
                                if (entity.w > maxImageWidth) {
                                    entity.w = maxImageWidth.toInt()
                                    entity.h = (maxImageWidth / ratio).toInt()
                                }
                            } else {
                                if (entity.h > maxImageWidth) {
                                    entity.h = maxImageWidth.toInt()
                                    entity.w = (maxImageWidth * ratio).toInt()
                                }
                            }
                        }
                        entity.img = message
                        matchImage = true
                    }
                }
            }
            // Text path: the message goes after the name and emoji spans are added at scale 4. For
            // an image, the content holds only the name prefix and the link goes into img.
            if (!matchImage) {
                EmojiSpanHelper.addEmojiSpansScaled(builder.append(message), 4f)
            }
            entity.content = builder
            // Only chat entries set this background. Command and boarding entries keep whatever
            // the entity has by default.
            entity.background = R.drawable.bg_white_alpha90_solid_radius8
            return entity
        }

        /**
         * 游戏信息消息展示
         */
        @JvmStatic
        fun buildCommandEntity(cmd: String, message: String, userId: String, name: String?): VoiceRoomMessageEntity {
            val entity = VoiceRoomMessageEntity()
            val userName = if (name.isNullOrBlank()) userId else name
            // Orange only for the owner's cleared or failed result. Everything else, including the
            // same text from a non-owner, is grey.
            entity.textColor = if (isGameClearedCommand(cmd, userId) || isGameFailedCommand(cmd, userId)) {
                0xffffad00.toInt()
            } else {
                0xffcccccc.toInt()
            }

            val fixContent = SpannableStringBuilder()
            if (VoiceRoomManager.getInstance().isOwner(userId)) {
                fixContent.appendLineSpacing(emojiSize).append(" ")
            }
            // The name is yellow and clickable, followed by a space and the message text as given,
            // with no emoji spans.
            fixContent.appendClickableColorText(
                userName, 0xffffff00.toInt(),
                View.OnClickListener { cv ->
                    PersonalHomeActivity.start(cv.context, userId.toIntTolerance())
                },
            ).append(" ").append(message)

            entity.content = fixContent
            return entity
        }

        /**
         * 飞船登机
         */
        @JvmStatic
        fun buildBoardingEntity(userId: String, name: String?): VoiceRoomMessageEntity {
            val entity = VoiceRoomMessageEntity()
            entity.textColor = 0xffcccccc.toInt()
            val fixContent = SpannableStringBuilder()
            if (VoiceRoomManager.getInstance().isOwner(userId)) {
                fixContent.appendLineSpacing(emojiSize).append(" ")
            }
            val userName = if (name.isNullOrBlank()) userId else name
            fixContent.appendClickableColorText(
                userName, 0xffffff00.toInt(),
                View.OnClickListener { cv ->
                    PersonalHomeActivity.start(cv.context, userId.toIntTolerance())
                },
            ).append(" 登上飞船")
            entity.content = fixContent
            return entity
        }

        /**
         * 是否为房间控制指令
         */
        @JvmStatic
        fun isRoomControlCommand(cmd: String): Boolean {
            // Matches text alone, ignoring the sender. It covers the eight owner and ready
            // commands but not "game_status".
            return cmd == "发布房间" ||
                    cmd == "创建带打" ||
                    cmd == "取消带打" ||
                    cmd == "开始带打" ||
                    cmd == "带打通关，本局结算完成" ||
                    cmd == "带打未通关，本局免费" ||
                    cmd == "已准备" ||
                    cmd == "取消准备"
        }
    }

    /**
     * 发送文本
     */
    fun sendText(content: String?) {
        // Blank or null content is dropped. Unlike the chat and command posts, this adds a plain
        // teal string and does not scroll.
        if (silence) return
        if (!content.isNullOrBlank()) {
            val entity = VoiceRoomMessageEntity()
            entity.textColor = 0xff10b8a1.toInt()
            entity.content = content
            adapter.addMessage(entity)
        }
    }

    /**
     * Posts a fixed orange notice with the settlement rules. It does not scroll.
     */
    fun sendScoreSettlementNotice() {
        val entity = VoiceRoomMessageEntity()
        entity.textColor = 0xffffad00.toInt()
        entity.content = "积分结算注意：\n" +
                "1：请确认带打的用户都处于“已准备”状态后，再开始游戏哦\n" +
                "2：结算时需提供游戏内组队截图，通关截图"
        adapter.addMessage(entity)
    }

    /**
     * 发送用户登机消息
     */
    fun sendUserBoarded(user: VoiceRoomUser) {
        // Adds the boarding line without scrolling the list.
        adapter.addMessage(buildBoardingEntity(user.id, user.name))
    }

    /**
     * 发送用户控制消息·消息
     */
    fun sendCommandMessage(cmd: String, message: String, userId: String, username: String) {

        adapter.addMessage(buildCommandEntity(cmd, message, userId, username))
        // Scrolls to the last adapter position so the new row is visible. This runs after
        // addMessage, so itemCount already includes the new row.
        rvMsg.scrollToPosition(adapter.itemCount - 1)
    }

    /**
     * 发送用户普通聊天消息
     */
    fun sendChatMessage(message: String, userId: String, username: String) {

        adapter.addMessage(buildChatEntity(message, userId, username))
        rvMsg.scrollToPosition(adapter.itemCount - 1)
    }

}
