/*
 * Carries the options of one login call: the host as an IContextProvider, the loginFrom source
 * code, whether to start for a result with which request code and extras, whether to check the
 * privacy agreement, and an Intent flag. Builder collects these through chained setters, and build
 * copies them into a LoginRequest. newBuilder copies a request back into a builder so a variant
 * can be made without changing the original. The provider and Bundle are shared by reference, not
 * copied.
 */
package io.github.prototypez.service.account.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class LoginRequest {
    //Login Flag
    public static final int LOGIN_FROM_UNKNOWN = 0;

    /**
     * Source codes are not contiguous (0, 1, 2, 20, 30 ... 111), but each constant here has a
     * distinct value; 0 is the Builder default.
     */
    public static final int LOGIN_FROM_MINE_PAGE = 1;
    public static final int LOGIN_FROM_VIP_PAGE = 2;
    public static final int LOGIN_FROM_MAKE_MONEY = 20;
    public static final int LOGIN_FROM_GIFT_PACK = 30;
    public static final int LOGIN_FROM_LY_SDK = 40;


    public static final int LOGIN_FROM_GAME_CIRCLE = 60;

    public static final int LOGIN_FROM_SHORT_CUT_PAGE = 70;
    public static final int LOGIN_FROM_PAY_BEFORE = 50;
    public static final int LOGIN_ONE_BUTTON_OTHER = 80;

    public static final int LOGIN_FROM_AFTER_WX_BIND_PHONE = 100;

    public static final int LOGIN_FROM_DOWNLOAD_SUCCESS_GET_VIP = 90;
    public static final int LOGIN_FROM_DG_GET_THREE_DAYS_VIP = 110;
    public static final int LOGIN_FROM_FLOAT_BALL = 111;

    /**
     * false unless the builder was given setCheckPrivacyAgreement(true).
     */
    public boolean checkPrivacyAgreement;
    /**
     * Copied from the builder, whose default is FLAG_ACTIVITY_NEW_TASK.
     */
    public int intentFlag;
    public IContextProvider contextProvider;

    public int loginFrom;
    public int requestCode;
    /**
     * Set to true by either setStartForResult or setRequestCode; when it is false, requestCode
     * stays at its default of 0.
     */
    public boolean isForResult;
    public Bundle bundleForResult;

    /**
     * Copies every builder field; contextProvider and bundleForResult are shared references.
     */
    public LoginRequest(Builder builder) {
        contextProvider = builder.contextProvider;
        requestCode = builder.requestCode;
        isForResult = builder.isForResult;
        bundleForResult = builder.bundleForResult;
        loginFrom = builder.loginFrom;
        checkPrivacyAgreement = builder.checkPrivacyAgreement;
        intentFlag = builder.intentFlag;
    }

    /**
     * Overwrites the constructor defaults with this request's values, so calling build() on the
     * unchanged builder gives an equal copy. intentFlag is private in Builder but still writable
     * here because Builder is nested in this class.
     */
    public Builder newBuilder() {
        Builder builder = new Builder(contextProvider);
        builder.contextProvider = this.contextProvider;
        builder.requestCode = this.requestCode;
        builder.isForResult = this.isForResult;
        builder.bundleForResult = this.bundleForResult;
        builder.loginFrom = this.loginFrom;
        builder.checkPrivacyAgreement = this.checkPrivacyAgreement;
        builder.intentFlag = this.intentFlag;
        return builder;
    }

    /**
     * Every constructor sets the same defaults: request code 0, not for result, no bundle and
     * source LOGIN_FROM_UNKNOWN. The Activity, Fragment and Context forms differ only in which
     * ContextProviderFactory wrapper they create.
     */
    public static class Builder {
        public IContextProvider contextProvider;
        public int requestCode;
        public boolean isForResult;
        public Bundle bundleForResult;
        public int loginFrom;
        
        public boolean checkPrivacyAgreement = false;
        
        // Intent分发标志，默认FLAG_ACTIVITY_NEW_TASK
        private int intentFlag = Intent.FLAG_ACTIVITY_NEW_TASK;

        // 使用上下文提供者作为参数的构造函数
        public Builder(IContextProvider contextProvider) {
            this.contextProvider = contextProvider;
            this.requestCode = 0;
            this.isForResult = false;
            this.bundleForResult = null;
            this.loginFrom = LoginRequest.LOGIN_FROM_UNKNOWN;
        }
        
        // 使用Activity作为参数的构造函数（便捷方法）
        public Builder(Activity activity) {
            this.contextProvider = ContextProviderFactory.createProvider(activity);
            this.requestCode = 0;
            this.isForResult = false;
            this.bundleForResult = null;
            this.loginFrom = LoginRequest.LOGIN_FROM_UNKNOWN;
        }
        
        // 使用Fragment作为参数的构造函数（便捷方法）
        public Builder(Fragment fragment) {
            this.contextProvider = ContextProviderFactory.createProvider(fragment);
            this.requestCode = 0;
            this.isForResult = false;
            this.bundleForResult = null;
            this.loginFrom = LoginRequest.LOGIN_FROM_UNKNOWN;
        }
        
        // 使用Context作为参数的构造函数（便捷方法）
        public Builder(Context context) {
            this.contextProvider = ContextProviderFactory.createProvider(context);
            this.requestCode = 0;
            this.isForResult = false;
            this.bundleForResult = null;
            this.loginFrom = LoginRequest.LOGIN_FROM_UNKNOWN;
        }

        /**
         * Example: setStartForResult(7, b) gives isForResult true, requestCode 7 and
         * bundleForResult b.
         */
        public Builder setStartForResult(int requestCode, Bundle bundle) {
            this.isForResult = true;
            this.bundleForResult = bundle;
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Also turns on isForResult but keeps any bundle already set; a later setStartForResult
         * replaces both values.
         */
        public Builder setRequestCode(int requestCode) {
            this.isForResult = true;
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Takes one of the LOGIN_FROM_* codes; the value is stored without any check.
         */
        public Builder setLoginFrom(int loginFrom) {
            this.loginFrom = loginFrom;
            return this;
        }
        
        /**
         * 设置是否需要检测隐私协议
         * 
         * @param checkPrivacyAgreement true表示需要检测隐私协议，false表示不需要
         * @return Builder自身
         */
        public Builder setCheckPrivacyAgreement(boolean checkPrivacyAgreement) {
            this.checkPrivacyAgreement = checkPrivacyAgreement;
            return this;
        }

        /**
         * 设置Intent标志
         * 
         * @param intentFlag Intent标志，如Intent.FLAG_ACTIVITY_CLEAR_TOP等
         * @return Builder自身，用于链式调用
         */
        public Builder setIntentFlag(int intentFlag) {
            // Replaces the default FLAG_ACTIVITY_NEW_TASK instead of OR-ing with it, so include
            // that flag in the value if it is still needed.
            this.intentFlag = intentFlag;
            return this;
        }

        /**
         * Each call makes a new request from the current builder state. Later setter calls do not
         * change requests already built, but changes to the shared Bundle are still visible to
         * them.
         */
        public LoginRequest build() {
            return new LoginRequest(this);
        }
    }
}
