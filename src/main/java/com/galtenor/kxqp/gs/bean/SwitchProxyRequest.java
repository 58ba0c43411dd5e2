/*
 * Carries the settings for one proxy switch: target package, ACL path, kill flags, area and region
 * beans, local port, download area and a temporary VIP flag. Instances are made by
 * Builder.build(), which copies each builder field into the request. newBuilder copies them back,
 * so a caller can change a few settings and build a new request while the original, which has no
 * setters, keeps its values.
 */
package com.galtenor.kxqp.gs.bean;

import android.content.Context;

public class SwitchProxyRequest {
    private Context context;
    private String pkg;
    private String aclPath;
    private boolean killGoogleAffinity;
    private boolean killOnlyGp;
    private LoginAreaBean dAreaBean;
    private ReginBean reginBean;
    private String localPort;
    private DownloadAreaBean mDownloadAreaBean;
    private boolean tempUseVip;

    /**
     * Package-private, so outside the package a request comes only from Builder.build(); fields
     * never set on the builder stay null or false.
     */
    SwitchProxyRequest(Builder builder) {
        context = builder.context;
        pkg = builder.pkg;
        aclPath = builder.aclPath;
        dAreaBean = builder.dAreaBean;
        killGoogleAffinity = builder.killGoogleAffinity;
        killOnlyGp = builder.killOnlyGp;
        reginBean = builder.reginBean;
        localPort = builder.localPort;
        mDownloadAreaBean = builder.mDownloadAreaBean;
        tempUseVip = builder.tempUseVip;
    }

    /**
     * Returns a builder preloaded with every field of this request; building from it unchanged
     * gives a new request with the same values.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public Context context() {
        return context;
    }

    public String pkgName() {
        return pkg;
    }

    public String aclPath() {
        return aclPath;
    }

    public boolean killGoogleAffinity() {
        return killGoogleAffinity;
    }

    /**
     * Returns the value set through Builder.killOnlyGp.
     */
    public boolean killGp() {
        return killOnlyGp;
    }

    public ReginBean reginBean() {
        return reginBean;
    }

    public LoginAreaBean dAreaBean() {
        return dAreaBean;
    }

    public String localPort() {
        return localPort;
    }

    public DownloadAreaBean downLoadBean() {
        return mDownloadAreaBean;
    }

    public boolean tempUseVip() {
        return tempUseVip;
    }

    /**
     * The output includes the Context's own toString.
     */
    @Override
    public String toString() {
        return "SwitchProxyRequest{" +
                "reginBean=" + reginBean +
                ", context=" + context +
                ", localPort='" + localPort + '\'' +
                ", killGoogleAffinity=" + killGoogleAffinity +
                ", killOnlyGp=" + killOnlyGp +
                ", pkg='" + pkg + '\'' +
                ", aclPath='" + aclPath + '\'' +
                ", dAreaBean=" + dAreaBean +
                ", mDownloadAreaBean=" + mDownloadAreaBean +
                ", tempUseVip=" + tempUseVip +
                '}';
    }

    /**
     * Mutable collector for the request's fields; each setter returns this so calls can be
     * chained. build() may be called more than once, and each call gives a separate request from
     * the current values.
     */
    public static class Builder {
        private Context context;
        private String pkg;
        private String aclPath;
        private boolean killGoogleAffinity;
        private boolean killOnlyGp;
        private LoginAreaBean dAreaBean;
        private ReginBean reginBean;
        private String localPort;
        private DownloadAreaBean mDownloadAreaBean;
        private boolean tempUseVip;

        public Builder() {
        }

        /**
         * Copy constructor used by newBuilder; it takes every field, so no setting is lost when a
         * request is rebuilt.
         */
        Builder(SwitchProxyRequest request) {
            context = request.context;
            pkg = request.pkg;
            aclPath = request.aclPath;
            dAreaBean = request.dAreaBean;
            killGoogleAffinity = request.killGoogleAffinity;
            killOnlyGp = request.killOnlyGp;
            reginBean = request.reginBean;
            localPort = request.localPort;
            mDownloadAreaBean = request.mDownloadAreaBean;
            tempUseVip = request.tempUseVip;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder pkg(String pkg) {
            this.pkg = pkg;
            return this;
        }

        public Builder aclPath(String aclPath) {
            this.aclPath = aclPath;
            return this;
        }

        public Builder killGoogleAffinity(boolean killGoogleAffinity) {
            this.killGoogleAffinity = killGoogleAffinity;
            return this;
        }

        public Builder killOnlyGp(boolean killOnlyGp) {
            this.killOnlyGp = killOnlyGp;
            return this;
        }

        public SwitchProxyRequest build() {
            return new SwitchProxyRequest(this);
        }

        public Builder dAreaBean(LoginAreaBean dAreaBean) {
            this.dAreaBean = dAreaBean;
            return this;
        }

        public Builder reginBean(ReginBean reginBean) {
            this.reginBean = reginBean;
            return this;
        }

        public Builder localPort(String localPort) {
            this.localPort = localPort;
            return this;
        }

        /**
         * Fills mDownloadAreaBean, which the request exposes through downLoadBean().
         */
        public Builder downloadBean(DownloadAreaBean bean) {
            this.mDownloadAreaBean = bean;
            return this;
        }

        public Builder tempUseVip(boolean tempUseVip) {
            this.tempUseVip = tempUseVip;
            return this;
        }

    }
}
