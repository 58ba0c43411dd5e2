/*
 * Contract for requesting an SMS verify code for a phone number and reporting the outcome through
 * the checker.
 */
package com.galtenor.user.account.controls.sms;

import com.galtenor.user.account.controls.VerifyCodeChecker;

public interface VerifyCodeSender {

   void sendVerifyCode(String phone, VerifyCodeChecker checker);

}
