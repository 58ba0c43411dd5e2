package com.mibelor.tuivoiceroom.model.impl.room.service;

import android.text.TextUtils;

import com.galtenor.kxqp.im.entity.VoiceRoomInfo;
import com.mibelor.tuivoiceroom.model.VoiceRoomEngine;
import com.zero.support.core.AppContext;

/**
 * The current voice room as the app sees it: which room, who owns it, and this user's part in it.
 * Room membership and seats come from the voice-room engine; owner, game and avatar come from the
 * room's server data, handed in with {@link #setRoomInfo} once the room is entered.
 */
public class VoiceRoomManager {
    private static final VoiceRoomManager INSTANCE = new VoiceRoomManager();

    private VoiceRoomInfo roomInfo;

    public static VoiceRoomManager getInstance() {
        return INSTANCE;
    }

    private static VoiceRoomEngine engine() {
        return VoiceRoomEngine.getInstance(AppContext.getApplication());
    }

    private static String selfId() {
        return com.tencent.qcloud.tuicore.TUILogin.getUserId();
    }

    public synchronized void setRoomInfo(VoiceRoomInfo info) {
        this.roomInfo = info;
        if (info != null && info.ownerId != 0) {
            engine().setOwnerId(String.valueOf(info.ownerId));
        }
    }

    public boolean isInRoom() {
        return engine().isInRoom();
    }

    public int getRoomId() {
        return engine().getRoomId();
    }

    public String getRoomIdStr() {
        return isInRoom() ? String.valueOf(getRoomId()) : "";
    }

    public synchronized String getGameIdStr() {
        return roomInfo != null && isInRoom() ? String.valueOf(roomInfo.gameId) : "";
    }

    public String getOwnerId() {
        return engine().getOwnerId();
    }

    public boolean isOwner(String userId) {
        String owner = getOwnerId();
        return !TextUtils.isEmpty(owner) && owner.equals(userId);
    }

    /** Whether this user owns the current room. */
    public boolean isOwner() {
        return isOwner(selfId());
    }

    public boolean isSelfOwner() {
        return isOwner();
    }

    /** Only the owner manages seats and members. */
    public boolean isAdmin() {
        return isOwner();
    }

    /** The owner leads the room's game (is its captain). */
    public boolean isCaptain() {
        return isInRoom() && isOwner();
    }

    public synchronized String getCaptainAvatar() {
        return roomInfo != null && isInRoom() ? roomInfo.avatar : null;
    }

    public boolean isVoicing() {
        return engine().isVoicing();
    }

    /** The owner may change the game only while no game is running (game_status unset or 0). */
    public boolean canSwitchGame() {
        String status = engine().getRoomAttribute("game_status");
        return isOwner() && (TextUtils.isEmpty(status) || "0".equals(status));
    }
}
