/*
 * Holds the install parameters that travel through the interceptor chain. It is built once from
 * RequestBuilder2, which copies every builder field into it, and afterwards only apkPath and flag
 * can change. Each chain step passes the same instance, so a setApkPath or setFlag made by one
 * interceptor is seen by every interceptor that reads it later. That includes interceptors that
 * wrap the call and read the request after proceed returns.
 */
package com.galtenor.kxqp.interceptor;

import android.content.Context;

public class Request2 {
    private Context context;
    private String apkPath;
    private int uid;
    private String packageName;
    private int flag;
    private int position;
    private boolean standby;
    /**
     * Read by the post-install step that sets keywords for one fixed package; it has no effect on
     * other packages.
     */
    private boolean installWChat;
    /**
     * When non-empty, the new-parameters interceptor moves this into apkPath; null or empty keeps
     * apkPath as it is.
     */
    private String apkParentPath;
    /**
     * A value of 8 makes the shortcut interceptor return success at once, before any other check.
     */
    private int shortcutType;

    public Request2(RequestBuilder2 builder) {
        this.context = builder.context;
        this.apkPath = builder.apkPath;
        this.uid = builder.uid;
        this.packageName = builder.packageName;
        this.flag = builder.flag;
        this.position = builder.position;
        this.standby = builder.standby;
        this.installWChat = builder.installWChat;
        this.apkParentPath = builder.apkParentPath;
        this.shortcutType = builder.shortcutType;
    }

    public Context getContext() {
        return context;
    }

    /**
     * This changes shared state. A Response2 built earlier keeps the old path, because it copied
     * the reference when it was constructed.
     */
    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getApkPath() {
        return apkPath;
    }

    public int getUid() {
        return uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Interceptors OR bits into this value and write it back; nothing here masks or validates it.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getPosition() {
        return position;
    }

    public boolean isStandby() {
        return standby;
    }

    public boolean isInstallWChat() {
        return installWChat;
    }

    public String getApkParentPath() {
        return apkParentPath;
    }

    public int getShortcutType() {
        return shortcutType;
    }

    @Override
    public String toString() {
        // shortcutType is not included in this text, so log lines do not show it.
        return "Request{" +
                "context=" + context +
                ", apkPath='" + apkPath + '\'' +
                ", uid=" + uid +
                ", packageName='" + packageName + '\'' +
                ", flag=" + flag +
                ", position=" + position +
                ", standby=" + standby +
                ", installWChat=" + installWChat +
                ", apkParentPath='" + apkParentPath + '\'' +
                '}';
    }

    /**
     * Fields that are not set keep Java defaults: null paths and context, 0 for uid, flag,
     * position and shortcutType, and false for both booleans. As a result, an unset standby reads
     * as non-standby and gets the sign bit in the parameter steps.
     */
    public static final class RequestBuilder2 {
        private Context context;
        private String apkPath;
        private int uid;
        private String packageName;
        private int flag;
        private int position;
        private boolean standby;
        private boolean installWChat;
        private String apkParentPath;
        private int shortcutType;

        public RequestBuilder2() {
        }

        public RequestBuilder2 setApkPath(String val) {
            apkPath = val;
            return this;
        }

        public RequestBuilder2 setUid(int val) {
            uid = val;
            return this;
        }

        public RequestBuilder2 setPackageName(String val) {
            packageName = val;
            return this;
        }

        public RequestBuilder2 setFlag(int val) {
            flag = val;
            return this;
        }

        public RequestBuilder2 setPosition(int val) {
            position = val;
            return this;
        }

        public RequestBuilder2 setContext(Context context) {
            this.context = context;
            return this;
        }

        public RequestBuilder2 setStandby(boolean standby) {
            this.standby = standby;
            return this;
        }

        public RequestBuilder2 setInstallWChat(boolean installWChat) {
            this.installWChat = installWChat;
            return this;
        }

        public RequestBuilder2 setApkParentPath(String apkParentPath) {
            this.apkParentPath = apkParentPath;
            return this;
        }

        public RequestBuilder2 setShortcutType(int shortcutType) {
            this.shortcutType = shortcutType;
            return this;
        }

        /**
         * Each call makes a new Request2, so one builder can produce several independent requests.
         */
        public Request2 build() {
            return new Request2(this);
        }
    }
}
