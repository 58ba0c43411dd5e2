/*
 * Shared flow for requesting an SMS verify code. sendVerifyCode builds a JSON body from the phone
 * number and the subclass's getPosition value and posts it on an IO thread. It then switches to
 * the main thread and passes any non-empty reply to the subclass's handleResponse. Subclasses only
 * choose the position and interpret the reply.
 */
package com.galtenor.user.account.controls.sms;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.user.account.api.AccountApi;
import com.galtenor.user.account.binding.DeviceIds;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.api.EncodedUrlPostInterceptor;
import com.zero.support.core.task.Response;

import org.json.JSONObject;

public abstract class BaseVerifyCodeSender implements VerifyCodeSender {

   @Override
   public void sendVerifyCode(String phone, final VerifyCodeChecker checker) {
      String url = "https://sdk.account-api.example/account/sendmsgnew.php";
      // The body is built on the calling thread, before the background task starts, so
      // checker.getContext() is read there.
      String body = buildRequestBody(phone, checker.getContext());

      ThreadPool.io(new Runnable() {
         @Override
         public void run() {
            // The whole request chain runs inside the IO task, keeping the network work off the
            // calling thread.
            Response<String> resp = ApiManager2.create(AccountApi.class)
               .callSimpleService(new EncodedUrlPostInterceptor(url, body))
               .execute()
               .getResponse();
            final String result = resp.getData();
            ThreadPool.mainThread(new Runnable() {
               @Override
               public void run() {
                  // An empty or null reply goes straight to onGetCodeFailed, so handleResponse
                  // never receives an empty string.
                  if (!TextUtils.isEmpty(result)) {
                     handleResponse(checker, result);
                  } else {
                     checker.onGetCodeFailed();
                  }
               }
            });
         }
      });

   }

   abstract void handleResponse(VerifyCodeChecker checker, String result);

   private String buildRequestBody(String phone, Context context) {
      try {
         JSONObject jsObj = new JSONObject();
         jsObj.put("phoneNum", phone);
         // The same getPosition value also decides below whether rid is included.
         jsObj.put("position", getPosition());
         jsObj.put("apiPublicFlag", 66);

         // rid is added only for positions 2 and 3, only with a non-null context whose rid is
         // ready, and never when the rid is empty or "0".
         if ((getPosition() == 3 || getPosition() == 2)
            && context != null) {
            if (DeviceIds.isRidReady(context)) {
               String rid = DeviceIds.getRid(context);
               if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
                  jsObj.put("rid", rid);
               }
            }
         }
         return jsObj.toString();
      } catch (Exception e) {
         e.printStackTrace();
      }
      // On a JSON error the body becomes an empty string, and sendVerifyCode still posts it.
      return "";
   }

   /**
    * Position code written to the request body; each subclass returns a fixed value.
    */
   abstract int getPosition();
}
