/*
 * Holds the outcome of one lookup step: an error code with a message, or, with code 1, a string
 * that is either a raw response body or the final extracted IP.
 */
package com.android.app.network.geo.ip;

/**
 * IP城市请求结果
 */
public class IpCityResponse {
    private int errCode;
    private String msg;
    
    //IP
    private String ip;

    public IpCityResponse(int errCode, String msg) {
        this.errCode = errCode;
        this.msg = msg;
    }

    /**
     * Success form: the given text goes into ip, which the caller may later parse as JSON.
     */
    public IpCityResponse(String responseString) {
        errCode = 1;
        msg = "Success";
        ip = responseString;
    }


    public int getErrCode() {
        return errCode;
    }

    /**
     * 获取当前城市ip
     */
    public String getIp() {
        return ip;
    }

    public boolean isSuccess() {
        return errCode == 1;
    }

    @Override
    public String toString() {
        return "IpCityResponse{" +
                "errCode=" + errCode +
                ", msg='" + msg + '\'' +
                ", ip='" + ip + '\'' +
                '}';
    }
}
