package com.mibelor.tuivoiceroom.model.entity;

import com.mibelor.tuivoiceroom.model.VoiceRoomDef;

/**
 * A room audience member as the pick list shows it: the engine's user plus whether it is picked.
 */
public class VoiceRoomUser extends VoiceRoomDef.VoiceRoomUser {
    private boolean checked;

    public VoiceRoomUser() {
    }

    public VoiceRoomUser(VoiceRoomDef.VoiceRoomUser user) {
        userId = user.userId;
        userName = user.userName;
        avatarUrl = user.avatarUrl;
        tag = user.tag;
        role = user.role;
        state = user.state;
        isWoman = user.isWoman;
    }

    public String getUsername() {
        return userName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
