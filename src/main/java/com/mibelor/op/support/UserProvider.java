package com.mibelor.op.support;

import android.content.Context;
import android.os.Bundle;

import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.mibelor.lysdk.LYSdk;
import com.mibelor.lysdk.LYUser;

/**
 * The app's signed-in account as the game SDK's user: its id, names and avatar, and whether it is
 * signed in (an {@link LYUser} that is not signed in when no one is).
 */
public class UserProvider {

    public static LYUser getUser() {
        Context context = LYSdk.getApplication();
        UserInfoHelper helper = UserInfoHelper.getInstance();
        boolean login = helper.isLogin(context);
        Bundle bundle = new Bundle();
        if (login) {
            bundle.putString("key_ly_id", helper.getRid(context));
            bundle.putString("key_ly_name", helper.getUserName(context));
            bundle.putString("key_ly_nick_name", helper.getNickName(context));
            bundle.putString("key_ly_avatar", helper.getAvatarUrl(context));
        }
        bundle.putBoolean("key_login_status", login);
        return new LYUser(bundle);
    }
}
