/*
 * Holds the attribute request and response, the install bean and the result code of one install so
 * steps of the install lifecycle can share them. Setters store values as given with no checks, and
 * resultCode reads 0 until set.
 */
package com.galtenor.kxqp.install;

import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;

/**
 * 用于统一保存安装生命周期内的临时数据
 */
public class InstallSession {

    private GameAttrsRequest request;

    private GameAttrsResponse response;

    private InstallBean installBean;

    private int resultCode;

    public GameAttrsRequest getRequest() {
        return request;
    }

    public void setRequest(GameAttrsRequest request) {
        this.request = request;
    }

    public GameAttrsResponse getResponse() {
        return response;
    }

    public void setResponse(GameAttrsResponse response) {
        this.response = response;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public InstallBean getInstallBean() {
        return installBean;
    }

    public void setInstallBean(InstallBean installBean) {
        this.installBean = installBean;
    }
}
