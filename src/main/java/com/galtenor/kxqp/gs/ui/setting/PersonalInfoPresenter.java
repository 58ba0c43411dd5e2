/*
 * Sends the personal-data download request and turns the single response into toasts and log
 * lines. The ApiManager2 call is observed as LiveData with the view cast to
 * PersonalInfoDownActivity as lifecycle owner, so the view passed in must be that activity. On
 * success it stores the time in seconds under the same preferences name and key the activity reads
 * for its seven-day limit. It then asks the view to close the code dialog.
 */
package com.galtenor.kxqp.gs.ui.setting;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.user.account.binding.PhoneNumberValidator;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

public class PersonalInfoPresenter implements PersonalInfoContract.Presenter {
    PersonalInfoContract.View2 view;

    public PersonalInfoPresenter(PersonalInfoContract.View2 view) {
        this.view = view;
    }

    @Override
    public void submitDownloadRequest(String phoneNumber, String verifyCode, String email) {
        // Taken once and captured by the observer, so every toast and preferences write uses the
        // view's context.
        Context viewContext = view.getContext();
        ApiManager2.create(ServerApi.class)
                .downloadUserInfo(email, phoneNumber, verifyCode)
                .asLiveData()
                .observe((PersonalInfoDownActivity) view, new Observer<Response<String>>() {
                    @Override
                    public void onChanged(Response<String> responseData) {
                        if (responseData != null) {
                            // Code 1 is the only success path; on every other outcome the code
                            // dialog stays open so the user can retry.
                            if (responseData.getCode() == 1) {
                                ToastUtil.showToast(viewContext, String.format(viewContext.getResources().getString(R.string.download_personal_success), email));
                                SharedPrefsHelper.open(viewContext, "sp_name_down_per_info").putLong("sp_key_last_down_time", System.currentTimeMillis() / 1000);
                                view.dismissDialog();
                            } else if (responseData.getCode() == 3) {
                                // The log records whether the code is numeric rather than the code
                                // itself, together with phone number, email and server message.
                                Log.e("PersonalInfoDownP", String.format("responseData/code:%d,msg:%s\n,request param:%s",
                                        3,
                                        responseData.getMessage(),
                                        String.format("{phoneNum:%s,email:%s,isVerifyCodeNumber:%s}", phoneNumber, email, String.valueOf(PhoneNumberValidator.isNumeric(verifyCode)))
                                ));
                                ToastUtil.showToast(viewContext, viewContext.getResources().getString(R.string.code_error));
                            } else {
                                // Any code other than 1 or 3 gets the same log format and the
                                // server_busy message.
                                Log.e("PersonalInfoDownP", String.format("responseData/code:%d,msg:%s\n,request param:%s",
                                        responseData.getCode(),
                                        responseData.getMessage(),
                                        String.format("{phoneNum:%s,email:%s,isVerifyCodeNumber:%s}", phoneNumber, email, String.valueOf(PhoneNumberValidator.isNumeric(verifyCode)))
                                ));
                                ToastUtil.showToast(viewContext, viewContext.getResources().getString(R.string.server_busy));
                            }
                        } else {
                            // A null response is logged as code -1 with a fixed message and
                            // treated like a server error.
                            Log.e("PersonalInfoDownP", String.format("responseData/code:%d,msg:%s\n,request param:%s",
                                    -1,
                                    "response = null",
                                    String.format("{phoneNum:%s,email:%s,isVerifyCodeNumber:%s}", phoneNumber, email, String.valueOf(PhoneNumberValidator.isNumeric(verifyCode)))
                            ));
                            ToastUtil.showToast(viewContext, viewContext.getResources().getString(R.string.server_busy));
                        }
                    }
                });
    }

    @Override
    public void initData() {
    }
}
