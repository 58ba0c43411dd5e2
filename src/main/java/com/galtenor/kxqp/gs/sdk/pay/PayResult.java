/*
 * Holds the outcome of a payment. The map constructor copies "resultStatus", "result" and "memo",
 * then parses result as JSON to get "sign" and the trade fields of the nested
 * "alipay_trade_app_pay_response" object; a parse failure is printed and leaves the remaining
 * fields null. statusCode, resultCode, type and version are set only through setters and default
 * to 0.
 */
package com.galtenor.kxqp.gs.sdk.pay;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付结果
 */
public class PayResult {
    private String resultStatus;
    private String outTradeNo;//我方订单ID
    private String result;

    private String memo;
    private String tradeAppPayResponse;
    private String sign;
    private String tradeNo;// 支付宝订单ID
    private String timestamp;
    private String totalAmount;

    private int statusCode;
    private int resultCode;

    public PayResult() {
    }

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }

        // Keys other than the three are ignored; a missing key leaves its field null.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }

        // An empty or null result skips parsing, leaving sign and all trade fields null.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject res = new JSONObject(result);
                // get throws when a key is missing, ending the parse: a response without "sign"
                // keeps tradeAppPayResponse but leaves sign and the trade fields null.
                tradeAppPayResponse = String.valueOf(res.get("alipay_trade_app_pay_response"));
                sign = String.valueOf(res.get("sign"));
                // String.valueOf on JSONObject.NULL yields "null", so a JSON null is skipped here
                // rather than parsed as an object.
                if (!TextUtils.isEmpty(tradeAppPayResponse) && !tradeAppPayResponse.equalsIgnoreCase("null")) {
                    JSONObject response = new JSONObject(tradeAppPayResponse);
                    // Each value is turned into text, so a numeric total_amount of 9.9 becomes
                    // "9.9".
                    tradeNo = String.valueOf(response.get("trade_no"));
                    outTradeNo = String.valueOf(response.get("out_trade_no"));
                    timestamp = String.valueOf(response.get("timestamp"));
                    totalAmount = String.valueOf(response.get("total_amount"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getTradeAppPayResponse() {
        return tradeAppPayResponse;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    /**
     * The pay server's answer to an order query (PayShareManager): the VIP type the order bought
     * (0: none) and the answer's version (0: no answer yet).
     */
    private int type;
    private int version;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Omits tradeAppPayResponse, totalAmount and the four int fields.
        return "PayResult{" + "resultStatus='" + resultStatus + '\'' +
                ", result='" + result + '\'' +
                ", memo='" + memo + '\'' +
                ", aliTrade='" + tradeNo + '\'' +
                ", ourTrade='" + outTradeNo + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
