/*
 * Stand-in for the data types of the TRTC voice-room engine (TUIVoiceRoom scenario kit), which no
 * registry serves. Only the fields the app reads and writes.
 */
package com.mibelor.tuivoiceroom.model;

public class VoiceRoomDef {

    /** A user in the room: on a seat or in the audience. */
    public static class VoiceRoomUser {
        public String userId;
        public String userName;
        public String avatarUrl;
        public String tag;
        public String role;
        public int state;
        public boolean isWoman;

        public String getId() {
            return userId;
        }

        public String getName() {
            return userName;
        }

        public String getAvatar() {
            return avatarUrl;
        }
    }

    /** One seat. state: 0 free, 1 used, 2 closed. */
    public static class VoiceRoomSeatUser {
        public int index;
        public String userId;
        public int state;
        public boolean isMute;
    }

    /** What a new room is created with. */
    public static class RoomParam {
        public String roomName;
        public String coverUrl;
        public int seatCount;
    }
}
