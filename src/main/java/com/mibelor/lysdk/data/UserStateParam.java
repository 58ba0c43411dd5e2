/*
 * Combines a logged-in LYUser with its account state and passes the result on as a Bundle: whether
 * usage should be reported, whether the account is limited, and two time values. The first
 * constructor derives the flags from an AccountState; the second uses only the user's adult flag
 * and leaves both times at 0.
 */
package com.mibelor.lysdk.data;

import android.os.Bundle;

import com.mibelor.lysdk.LYUser;
import com.mibelor.lysdk.app.StubContentProvider;
import com.mibelor.lysdk.base.Bundleable;

/**
 * description 登录用户基本信息+实名认证信息的包装类.
 */
public class UserStateParam implements Bundleable {
    private LYUser user;

    private boolean shouldReport;
    private boolean limited;
    private long totalLeftTime;
    private long leftTime;

    /**
     * Example: enableReal 1, adult 0, real 1 gives shouldReport true and limited false; with
     * enableReal 0 both flags are false whatever the other two are.
     */
    public UserStateParam(LYUser user, AccountState accountState) {
        this.user = user;
        /* 开启实名且未成年时需要上报 */
        this.shouldReport = accountState.isEnableReal() && !accountState.isAdult();
        /* 开启实名但尚未实名认证 */
        this.limited = accountState.isEnableReal() && !accountState.isReal();
        this.totalLeftTime = accountState.totalTime;
        this.leftTime = accountState.leftTime;
    }

    public UserStateParam(LYUser user) {
        this.user = user;
        // user must be non-null, since it is dereferenced here and again in toBundle.
        this.shouldReport = !user.isAdult();
        this.limited = false;
    }

    public LYUser getUser() {
        return user;
    }

    @Override
    public Bundle toBundle() {
        // Starts from the user's own Bundle and adds the keys below on top of it.
        Bundle bundle = user.toBundle();
        bundle.putLong("key_ly_total_left_time", totalLeftTime);
        bundle.putLong("key_ly_left_time", leftTime);
        // 2 * 60 * 1000 evaluates to 120000 and is stored as a long.
        bundle.putLong("reportDuration", 2 * 60 * 1000);
        bundle.putBoolean("report", shouldReport);
        bundle.putString("reportUri", StubContentProvider.getReportUri());
        return bundle;
    }

    /**
     * 开启实名但尚未实名认证时为true.
     */
    public boolean isLimited() {
        return limited;
    }
}
