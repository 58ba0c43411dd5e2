package com.galtenor.kxqp.gs.ui.conncode;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.LogUtil2;

import org.json.JSONObject;

public class CnCodeBean {

    private double price;
    private boolean allow;
    private int limit;
    private int number;
    private int totalMax;
    private int goodsId;
    private int type;

    public void setNumber(int number) {
        this.number = number;
    }

    public void setTotalMax(int totalMax) {
        this.totalMax = totalMax;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public int getNumber() {
        return number;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Never returns null, and data is never null. If "data" is missing, the exception is caught
     * after code and msg are set, so the bean keeps its default values. A missing "price" gives
     * NaN from optDouble.
     */
    public static ResponseData<CnCodeBean> parse(String data) {
        ResponseData<CnCodeBean> res = new ResponseData<>();
        CnCodeBean cnCode = new CnCodeBean();
        res.data = cnCode;
        try {
            JSONObject obj = new JSONObject(data);
            res.code = obj.optInt("code");
            res.msg = obj.optString("msg");
            JSONObject objData = obj.optJSONObject("data");

            double price = objData.optDouble("price");
            boolean allow = objData.optBoolean("allow");
            int limit = objData.optInt("limit");
            int todayOrder = objData.optInt("totalmax");
            int number = objData.optInt("number");
            int goodsId = objData.optInt("goodsid");
            int type=objData.optInt("type");

            cnCode.setPrice(price);
            cnCode.setAllow(allow);
            cnCode.setLimit(limit);
            cnCode.setNumber(number);
            cnCode.setTotalMax(todayOrder);
            cnCode.setGoodsId(goodsId);
            cnCode.setType(type);
        } catch (Exception e) {
            LogUtil2.debug("CNCodeBean", "ex:"+e.getMessage());
            e.printStackTrace();
        }
        return res;
    }
}
