/*
 * Carries an install result together with the request it came from. Path and package name are
 * copied from the request when the response is built and do not follow later changes to it.
 */
package com.galtenor.kxqp.interceptor;

public class Response2 {
    public long timeDuration;
    public String apkPath;
    public String packageName;
    public int resultCode;
    public Request2 request;

    /**
     * Leaves resultCode at 0. Post-install steps that test only for negative codes treat 0 as
     * success, while steps that require a positive code do not.
     */
    public Response2 (Request2 request) {
        this.request = request;
        setApkPath(request.getApkPath());
        setPackageName(request.getPackageName());
    }

    public Response2 (int resultCode, Request2 request) {
        this.resultCode = resultCode;
        this.request = request;
        setApkPath(request.getApkPath());
        setPackageName(request.getPackageName());
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
