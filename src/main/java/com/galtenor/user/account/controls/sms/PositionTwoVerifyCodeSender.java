/*
 * Verify-code sender for position 2, the one shown here whose request body may carry the device
 * rid. Its reply handling matches the position -1 and 6 senders.
 */
package com.galtenor.user.account.controls.sms;

import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.ContentTransformer;
import com.galtenor.user.account.controls.VerifyCodeChecker;

import org.json.JSONObject;

public class PositionTwoVerifyCodeSender extends BaseVerifyCodeSender {

   @Override
   protected void handleResponse(VerifyCodeChecker checker, String result) {
      // Only status "1" is examined further. Flag "0" passes the code to onCodeSent, "1" reports
      // the daily limit and "2" reports an unregistered user. Anything else, including a parse
      // exception, ends in onGetCodeFailed.
      try {
         String decryptResult = ContentTransformer.decrypt(result, "YOUR_RESPONSE_KEY", "utf-8");
         if (!TextUtils.isEmpty(decryptResult)) {
            JSONObject jsObj = new JSONObject(decryptResult);
            String ret = jsObj.optString("status", "0");
            if (TextUtils.equals(ret, "1")) {
               String flag = jsObj.optString("flag", "0");
               if (TextUtils.equals(flag, "0")) {
                  String code = jsObj.optString("code");
                  //验证码已发送
                  checker.onCodeSent(code);
                  return;
               } else if (TextUtils.equals(flag, "1")) {
                  //已达到当日获取上限
                  checker.onCodeLimitReached();
                  return;
               } else if (TextUtils.equals(flag, "2")) {
                  //用户未注册
                  checker.onNotRegistered();
                  return;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      //请求验证码失败
      checker.onGetCodeFailed();
   }

   @Override
   int getPosition() {
      // Returning 2 makes buildRequestBody add rid when a context is given, the rid is ready, and
      // it is neither empty nor "0".
      return 2;
   }
}
