/*
 * Stand-in for the TRTC voice-room engine (TUIVoiceRoom scenario kit, TRTC audio), which no
 * registry serves. The room's IM group work (create, join, quit, custom messages, user profiles) is
 * handed on to the served IM SDK; seats are kept here in memory; there is no audio: the microphone
 * calls only record the wanted state. The room's events (seat changes made here, members coming and leaving,
 * the group's text and command messages) go to the one RoomListener set.
 */
package com.mibelor.tuivoiceroom.model;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VoiceRoomEngine {
    public static final int CODE_OK = 0;
    public static final int CODE_NOT_IN_ROOM = -1;
    public static final int CODE_BAD_SEAT = -2;

    private static volatile VoiceRoomEngine instance;

    private int roomId;
    private String ownerId;
    private String roomName;
    private VoiceRoomDef.VoiceRoomSeatUser[] seats = new VoiceRoomDef.VoiceRoomSeatUser[0];
    private final Set<String> audience = new LinkedHashSet<>();
    private final Map<String, String> attributes = new HashMap<>();
    private boolean micOn;
    private boolean localMuted;
    private VoiceRoomCallback.RoomListener listener;
    private boolean imListening;

    public static VoiceRoomEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (VoiceRoomEngine.class) {
                if (instance == null) {
                    instance = new VoiceRoomEngine();
                }
            }
        }
        return instance;
    }

    // the user TUILogin logged in to IM (null before), without asking the IM SDK's native side
    private static String self() {
        return TUILogin.getUserId();
    }

    private static V2TIMCallback toIm(final VoiceRoomCallback.ActionCallback callback) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) callback.onCallback(CODE_OK, "success");
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onCallback(code, desc);
            }
        };
    }

    private static void answer(VoiceRoomCallback.ActionCallback callback, int code, String msg) {
        if (callback != null) callback.onCallback(code, msg);
    }

    public synchronized void createRoom(final int roomId, final VoiceRoomDef.RoomParam param,
                                        final VoiceRoomCallback.ActionCallback callback) {
        V2TIMManager.getInstance().createGroup(V2TIMManager.GROUP_TYPE_AVCHATROOM, String.valueOf(roomId),
                param != null ? param.roomName : null, new V2TIMValueCallback<String>() {
                    @Override
                    public void onSuccess(String groupId) {
                        enter(roomId, self(), param);
                        answer(callback, CODE_OK, "create success");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        answer(callback, code, desc);
                    }
                });
    }

    public synchronized void joinRoom(final int roomId, final VoiceRoomCallback.ActionCallback callback) {
        V2TIMManager.getInstance().joinGroup(String.valueOf(roomId), "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                enter(roomId, null, null);
                answer(callback, CODE_OK, "join success");
            }

            @Override
            public void onError(int code, String desc) {
                answer(callback, code, desc);
            }
        });
    }

    public synchronized void setListener(VoiceRoomCallback.RoomListener listener) {
        this.listener = listener;
    }

    private synchronized VoiceRoomCallback.RoomListener listenerOf(String groupId) {
        return String.valueOf(roomId).equals(groupId) ? listener : null;
    }

    private void seatsChanged() {
        if (listener != null) listener.onSeatListChange(getSeats());
    }

    private static VoiceRoomDef.VoiceRoomUser userOf(V2TIMGroupMemberInfo member) {
        VoiceRoomDef.VoiceRoomUser user = new VoiceRoomDef.VoiceRoomUser();
        if (member != null) {
            user.userId = member.getUserID();
            user.userName = member.getNickName();
            user.avatarUrl = member.getFaceUrl();
        }
        return user;
    }

    /** Hands the IM group's messages and member changes of the room entered to the listener. */
    private void listenIm() {
        if (imListening) return;
        imListening = true;
        V2TIMManager.getInstance().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
                VoiceRoomCallback.RoomListener l = listenerOf(groupID);
                if (l != null) l.onRecvRoomTextMsg(text, userOf(sender));
            }

            @Override
            public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] data) {
                VoiceRoomCallback.RoomListener l = listenerOf(groupID);
                if (l == null || data == null) return;
                try {
                    JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
                    l.onRecvRoomCustomMsg(json.optString("command"), json.optString("message"), userOf(sender));
                } catch (Exception ignored) {
                }
            }
        });
        V2TIMManager.getInstance().setGroupListener(new V2TIMGroupListener() {
            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> members) {
                VoiceRoomCallback.RoomListener l = listenerOf(groupID);
                if (l == null || members == null) return;
                for (V2TIMGroupMemberInfo m : members) {
                    synchronized (VoiceRoomEngine.this) {
                        audience.add(m.getUserID());
                    }
                    l.onAudienceEnter(userOf(m));
                }
            }

            @Override
            public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
                VoiceRoomCallback.RoomListener l = listenerOf(groupID);
                if (l == null || member == null) return;
                synchronized (VoiceRoomEngine.this) {
                    audience.remove(member.getUserID());
                    int seat = seatOf(member.getUserID());
                    if (seat >= 0) {
                        free(seat);
                        seatsChanged();
                    }
                }
                l.onAudienceExit(userOf(member));
            }
        });
    }

    private synchronized void enter(int roomId, String ownerId, VoiceRoomDef.RoomParam param) {
        this.roomId = roomId;
        this.ownerId = ownerId;
        this.roomName = param != null ? param.roomName : null;
        int count = param != null && param.seatCount > 0 ? param.seatCount : 8;
        seats = new VoiceRoomDef.VoiceRoomSeatUser[count];
        for (int i = 0; i < count; i++) {
            seats[i] = new VoiceRoomDef.VoiceRoomSeatUser();
            seats[i].index = i;
        }
        audience.clear();
        attributes.clear();
        String me = self();
        if (me != null) audience.add(me);
        if (ownerId != null && ownerId.equals(me)) {
            take(0, me);
        }
        listenIm();
        seatsChanged();
    }

    public synchronized void exitRoom(VoiceRoomCallback.ActionCallback callback) {
        if (roomId == 0) {
            answer(callback, CODE_NOT_IN_ROOM, "not in room");
            return;
        }
        String groupId = String.valueOf(roomId);
        roomId = 0;
        ownerId = null;
        seats = new VoiceRoomDef.VoiceRoomSeatUser[0];
        audience.clear();
        attributes.clear();
        micOn = false;
        V2TIMManager.getInstance().quitGroup(groupId, toIm(callback));
    }

    public synchronized int getRoomId() {
        return roomId;
    }

    public synchronized String getOwnerId() {
        return ownerId;
    }

    /** Sets the owner once the room's server data is known. */
    public synchronized void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public synchronized String getRoomName() {
        return roomName;
    }

    public synchronized boolean isInRoom() {
        return roomId != 0;
    }

    public synchronized List<VoiceRoomDef.VoiceRoomSeatUser> getSeats() {
        List<VoiceRoomDef.VoiceRoomSeatUser> list = new ArrayList<>();
        for (VoiceRoomDef.VoiceRoomSeatUser s : seats) list.add(s);
        return list;
    }

    private int seatOf(String userId) {
        for (VoiceRoomDef.VoiceRoomSeatUser s : seats) {
            if (userId != null && userId.equals(s.userId)) return s.index;
        }
        return -1;
    }

    private boolean bad(int index) {
        return index < 0 || index >= seats.length;
    }

    private void take(int index, String userId) {
        seats[index].userId = userId;
        seats[index].state = 1;
    }

    private void free(int index) {
        seats[index].userId = null;
        seats[index].state = 0;
        seats[index].isMute = false;
    }

    public synchronized void enterSeat(int index, VoiceRoomCallback.ActionCallback callback) {
        pickSeat(index, self(), callback);
    }

    public synchronized void moveSeat(int index, VoiceRoomCallback.ActionCallback callback) {
        int from = seatOf(self());
        if (from < 0) {
            answer(callback, CODE_BAD_SEAT, "not on a seat");
            return;
        }
        if (bad(index) || seats[index].state != 0) {
            answer(callback, CODE_BAD_SEAT, "seat not free");
            return;
        }
        boolean mute = seats[from].isMute;
        free(from);
        take(index, self());
        seats[index].isMute = mute;
        seatsChanged();
        answer(callback, CODE_OK, "move success");
    }

    public synchronized void leaveSeat(VoiceRoomCallback.ActionCallback callback) {
        int from = seatOf(self());
        if (from < 0) {
            answer(callback, CODE_BAD_SEAT, "not on a seat");
            return;
        }
        free(from);
        micOn = false;
        seatsChanged();
        answer(callback, CODE_OK, "leave success");
    }

    public synchronized void pickSeat(int index, String userId, VoiceRoomCallback.ActionCallback callback) {
        if (roomId == 0) {
            answer(callback, CODE_NOT_IN_ROOM, "not in room");
            return;
        }
        if (bad(index) || seats[index].state != 0 || userId == null) {
            answer(callback, CODE_BAD_SEAT, "seat not free");
            return;
        }
        int from = seatOf(userId);
        if (from >= 0) free(from);
        take(index, userId);
        seatsChanged();
        answer(callback, CODE_OK, "seat success");
    }

    public synchronized void kickSeat(int index, VoiceRoomCallback.ActionCallback callback) {
        if (bad(index)) {
            answer(callback, CODE_BAD_SEAT, "no such seat");
            return;
        }
        free(index);
        seatsChanged();
        answer(callback, CODE_OK, "kick success");
    }

    public synchronized void closeSeat(int index, boolean isClose, VoiceRoomCallback.ActionCallback callback) {
        if (bad(index)) {
            answer(callback, CODE_BAD_SEAT, "no such seat");
            return;
        }
        if (isClose) {
            free(index);
            seats[index].state = 2;
        } else if (seats[index].state == 2) {
            seats[index].state = 0;
        }
        seatsChanged();
        answer(callback, CODE_OK, "close success");
    }

    public synchronized void muteSeat(int index, boolean isMute, VoiceRoomCallback.ActionCallback callback) {
        if (bad(index)) {
            answer(callback, CODE_BAD_SEAT, "no such seat");
            return;
        }
        seats[index].isMute = isMute;
        seatsChanged();
        answer(callback, CODE_OK, "mute success");
    }

    public synchronized void setRoomAttribute(String key, String value, VoiceRoomCallback.ActionCallback callback) {
        if (roomId == 0) {
            answer(callback, CODE_NOT_IN_ROOM, "not in room");
            return;
        }
        attributes.put(key, value);
        answer(callback, CODE_OK, "set success");
    }

    public synchronized String getRoomAttribute(String key) {
        return attributes.get(key);
    }

    /** Sends cmd and message to the room's group as one custom message. */
    public void sendCustomMessage(String cmd, String message, final VoiceRoomCallback.ActionCallback callback) {
        int id = getRoomId();
        if (id == 0) {
            answer(callback, CODE_NOT_IN_ROOM, "not in room");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("command", cmd);
            json.put("message", message);
        } catch (Exception ignored) {
        }
        V2TIMManager.getInstance().sendGroupCustomMessage(json.toString().getBytes(StandardCharsets.UTF_8),
                String.valueOf(id), V2TIMMessage.V2TIM_PRIORITY_NORMAL, new V2TIMValueCallback<V2TIMMessage>() {
                    @Override
                    public void onSuccess(V2TIMMessage msg) {
                        answer(callback, CODE_OK, "send success");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        answer(callback, code, desc);
                    }
                });
    }

    /** Sends a text message to the room's group. */
    public void sendRoomTextMsg(String message, final VoiceRoomCallback.ActionCallback callback) {
        int id = getRoomId();
        if (id == 0) {
            answer(callback, CODE_NOT_IN_ROOM, "not in room");
            return;
        }
        V2TIMManager.getInstance().sendGroupTextMessage(message, String.valueOf(id), V2TIMMessage.V2TIM_PRIORITY_NORMAL,
                new V2TIMValueCallback<V2TIMMessage>() {
                    @Override
                    public void onSuccess(V2TIMMessage msg) {
                        answer(callback, CODE_OK, "send success");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        answer(callback, code, desc);
                    }
                });
    }

    /** Profiles of userIds; with null, of everyone in the room (seats and audience). */
    public void getUserInfoList(List<String> userIds, final VoiceRoomCallback.UserListCallback callback) {
        List<String> ids = userIds;
        if (ids == null) {
            synchronized (this) {
                Set<String> all = new LinkedHashSet<>();
                for (VoiceRoomDef.VoiceRoomSeatUser s : seats) if (s.userId != null) all.add(s.userId);
                all.addAll(audience);
                ids = new ArrayList<>(all);
            }
        }
        if (ids.isEmpty()) {
            if (callback != null) callback.onCallback(CODE_OK, "success", new ArrayList<VoiceRoomDef.VoiceRoomUser>());
            return;
        }
        V2TIMManager.getInstance().getUsersInfo(ids, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> infos) {
                List<VoiceRoomDef.VoiceRoomUser> list = new ArrayList<>();
                if (infos != null) {
                    for (V2TIMUserFullInfo info : infos) {
                        VoiceRoomDef.VoiceRoomUser user = new VoiceRoomDef.VoiceRoomUser();
                        user.userId = info.getUserID();
                        user.userName = info.getNickName();
                        user.avatarUrl = info.getFaceUrl();
                        user.isWoman = info.getGender() == V2TIMUserFullInfo.V2TIM_GENDER_FEMALE;
                        list.add(user);
                    }
                }
                if (callback != null) callback.onCallback(CODE_OK, "success", list);
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onCallback(code, desc, null);
            }
        });
    }

    /** The audience not on a seat; cursor is for paging and ignored (one page). */
    public void fetchAudiences(String cursor, VoiceRoomCallback.UserListCallback callback) {
        List<String> ids = new ArrayList<>();
        synchronized (this) {
            for (String id : audience) if (seatOf(id) < 0) ids.add(id);
        }
        getUserInfoList(ids, callback);
    }

    public synchronized void startMicrophone() {
        micOn = true;
    }

    public synchronized void stopMicrophone() {
        micOn = false;
    }

    public synchronized void muteLocalAudio(boolean mute) {
        localMuted = mute;
    }

    /** Whether this user is on a seat with the microphone on and not muted. */
    public synchronized boolean isVoicing() {
        int s = seatOf(self());
        return micOn && !localMuted && s >= 0 && !seats[s].isMute;
    }
}
