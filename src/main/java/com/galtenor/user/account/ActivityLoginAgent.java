/*
 * Starts the login flow when DeviceIds reports no login, and otherwise closes itself at once.
 */
package com.galtenor.user.account;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galtenor.user.account.binding.DeviceIds;

public class ActivityLoginAgent extends AppCompatActivity {


    /**
     * Set when login was started, so onStop closes this activity once something else hides it.
     */
    private boolean mIsLogin = false;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        if(!DeviceIds.isLoggedIn(this)){
            mIsLogin = true;
            ActivityLogin.startLogin(this);
        } else {
            //重复登陆
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mIsLogin){
            finish();
        }
    }
}
