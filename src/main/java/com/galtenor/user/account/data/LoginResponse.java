package com.galtenor.user.account.data;

import com.google.gson.annotations.SerializedName;

/**
 * Decrypted login reply: the logged-in user under "uinfo".
 */
public class LoginResponse {
    @SerializedName("uinfo")
    public LoginUserInfo mLoginUserInfo;
}
