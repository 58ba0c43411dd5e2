package com.galtenor.kxqp.gs.ui.conncode;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import org.json.JSONObject;

public class VerifyCodeData {
    private String vcode;

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    /**
     * Never returns null. A missing "data" object leaves vcode null, which the poller treats as
     * empty and retries.
     */
    public static ResponseData<VerifyCodeData> parse(String data) {
        ResponseData<VerifyCodeData> res = new ResponseData<>();
        VerifyCodeData vfCode = new VerifyCodeData();
        res.data = vfCode;
        try {
            JSONObject obj = new JSONObject(data);
            res.code = obj.optInt("code");
            res.msg = obj.optString("msg");
            JSONObject objData = obj.optJSONObject("data");

            String qqGroup = objData.optString("vcode");
            vfCode.setVcode(qqGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
