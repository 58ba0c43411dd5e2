/*
 * Derives report and identity-check flags from an account state and adds them, with the left
 * times, to the user's own Bundle.
 */
package com.mibelor.lysdk.data;

import android.os.Bundle;

import com.mibelor.lysdk.LYUser;
import com.mibelor.lysdk.app.StubContentProvider;
import com.mibelor.lysdk.work.BundleConverter;

/**
 * {@link Account} 是对 {@link LYUser} 的封装
 * 在用户信息的基础上增加了格外的信息，例如，防沉迷时间管理。
 */
public class Account implements BundleConverter {
    private LYUser mUser;
    private boolean mReport;
    private boolean mNeedVerifyIdentity;

    private long mTotalLeftTime;
    private long mLeftTime;

    public Account(LYUser user, AccountState state) {
        mUser = user;
        // Reporting applies only when real-name checks are enabled and the user is not adult;
        // verification is needed when checks are enabled but the user is not yet verified.
        this.mReport = state.isEnableReal() && !state.isAdult();
        this.mNeedVerifyIdentity = state.isEnableReal() && !state.isReal();

        mTotalLeftTime = state.totalTime;
        mLeftTime = state.leftTime;
    }

    /**
     * Without a state, both left times stay 0 and reporting follows the user's own adult flag.
     */
    public Account(LYUser user) {
        mUser = user;
        this.mReport = !user.isAdult();
        this.mNeedVerifyIdentity = false;
    }

    public LYUser getUser() {
        return mUser;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = mUser.toBundle();
        bundle.putLong("key_ly_total_left_time", mTotalLeftTime);
        bundle.putLong("key_ly_left_time", mLeftTime);
        // A fixed 120000 reportDuration and the provider's report URI go into every bundle.
        bundle.putLong("reportDuration", 120000L);
        bundle.putBoolean("report", mReport);
        bundle.putString("reportUri", StubContentProvider.getUriForReport());
        return bundle;
    }

    public boolean needVerifyIdentity() {
        return mNeedVerifyIdentity;
    }
}
