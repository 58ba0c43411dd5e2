/*
 * Stand-in for the callbacks of the TRTC voice-room engine (TUIVoiceRoom scenario kit), which no
 * registry serves.
 */
package com.mibelor.tuivoiceroom.model;

import com.tencent.imsdk.v2.V2TIMGroupInfoResult;

import java.util.List;

public class VoiceRoomCallback {

    public interface ActionCallback {
        void onCallback(int code, String msg);
    }

    public interface UserListCallback {
        void onCallback(int code, String msg, List<VoiceRoomDef.VoiceRoomUser> list);
    }

    public interface GroupInfoCallback {
        void onSuccess(V2TIMGroupInfoResult result);

        void onError(int errorCode, String errorMsg);
    }

    /** The room's events: its seats changed, a member came or left, a text or command message came. */
    public interface RoomListener {
        void onSeatListChange(List<VoiceRoomDef.VoiceRoomSeatUser> seats);

        void onAudienceEnter(VoiceRoomDef.VoiceRoomUser user);

        void onAudienceExit(VoiceRoomDef.VoiceRoomUser user);

        void onRecvRoomTextMsg(String message, VoiceRoomDef.VoiceRoomUser user);

        void onRecvRoomCustomMsg(String cmd, String message, VoiceRoomDef.VoiceRoomUser user);
    }
}
