/*
 * Guides a user through trading their whole diamond balance for membership with a chain of
 * dialogs. convertStepOne shows the balance. Step two shows the account and the membership the
 * balance buys, with a confirm button and a back button. Confirming calls convert, which posts the
 * request to an I/O thread and hands the reply back to the main thread. A reply with code 1 goes
 * to convertSuccess, which updates the stored user, broadcasts the change and shows the result
 * dialog; any other reply shows a failure toast. Both opening steps stop early when the user has
 * no diamonds.
 */
package com.galtenor.kxqp.task.utils;

import com.galtenor.kxqp.api.RequestParams;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtenor.kxqp.gs.bean.UserInfo;
import com.galtenor.kxqp.gs.dialog.CommonSimpleDialog;
import com.galtenor.kxqp.gs.dialog.CustomPsDialog;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.login.UserRepository;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.android.app.util.resource.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钻石兑换会员向导
 */
public class DiamondConvertHelper {

    /**
     * Can be called off the main thread, because convertStepOne posts its dialog to the main
     * thread.
     */
    public static void startConvertVip(Context context) {
        convertStepOne(context);
    }

    /*
     * 兑换前
     */
    public static void convertStepOne(Context context) {
        // The user is read on the calling thread and captured by the dialog and click handler, so
        // later steps use this snapshot rather than any newer stored value.
        UserInfo user = UserRepository.getInstance(context).getUser();
        if (intercept(user)) return;
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                CommonSimpleDialog commonSimpleDialog = new CommonSimpleDialog.Builder(context)
                        .setContentView("dialog_diamond_convert_step1")
                        .create();
                commonSimpleDialog.show();
                View contentView = commonSimpleDialog.getContentView();
                TextView surplusDiamondView = (TextView) ViewUtils.findView("tv_surplus_diamond", contentView);
                Button convertButton = (Button) ViewUtils.findView("btn_convert", contentView);
                TextView ruleView = (TextView) ViewUtils.findView("tv_convert_rule", contentView);
                surplusDiamondView.setText(String.format(ResourceUtil2.getString(context,
                        "my_surplus_diamond_text"), user.diamond));
                convertButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        convertStepTwo(context, user);
                        commonSimpleDialog.dismiss();
                    }
                });
                // The rule text is shown only for balances above 30.
                ruleView.setVisibility(user.diamond <= 30 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /*
     * 兑换前
     */
    public static void convertStepTwo(Context context, UserInfo user) {
        // Builds its dialog on the caller's thread without switching; its only caller is the
        // step-one click handler, which runs on the main thread.
        if (intercept(user)) return;
        CommonSimpleDialog commonSimpleDialog = new CommonSimpleDialog.Builder(context)
                .setContentView("dialog_diamond_convert_step2")
                .create();
        commonSimpleDialog.show();
        View contentView = commonSimpleDialog.getContentView();
        TextView surplusDiamondView = (TextView) ViewUtils.findView("tv_surplus_diamond", contentView);
        TextView accountView = (TextView) ViewUtils.findView("tv_account", contentView);
        TextView convertDiamondView = (TextView) ViewUtils.findView("tv_convert_diamond", contentView);
        TextView convertVipView = (TextView) ViewUtils.findView("tv_convert_vip", contentView);
        Button convertButton = (Button) ViewUtils.findView("btn_convert", contentView);
        Button prepButton = (Button) ViewUtils.findView("btn_prep", contentView);
        surplusDiamondView.setText(String.format(ResourceUtil2.getString(context,
                "surplus_diamond_text"), user.diamond));
        // Both the balance and the amount to convert show user.diamond with the same format,
        // because the whole balance is converted.
        convertDiamondView.setText(String.format(ResourceUtil2.getString(context,
                "surplus_diamond_text"), user.diamond));
        // Rounds diamond / 10 up: 25 diamonds gives 2 with remainder 5, so 3; 30 diamonds gives
        // exactly 3.
        int d = user.diamond / 10;
        int mod = user.diamond % 10;
        if (mod != 0) d += 1;
        convertVipView.setText(String.format(ResourceUtil2.getString(context,
                "convert_vip_text"), d));
        accountView.setText(String.format(ResourceUtil2.getString(context,
                "diamond_convert_account"), user.userName));
        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                convert(context, user);
                commonSimpleDialog.dismiss();
            }
        });
        prepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back reruns step one on the I/O pool; step one re-reads the user there and
                // posts its dialog to the main thread.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        convertStepOne(context);
                    }
                });
                commonSimpleDialog.dismiss();
            }
        });
    }

    /**
     * 兑换前条件拦截
     */
    private static boolean intercept(UserInfo user) {
        // Blocks conversion when the balance is zero or negative.
        return user.diamond <= 0;
    }

    /**
     * 兑换会员
     */
    private static void convert(Context context, UserInfo user) {
        RepositoryExecutor executor = new RepositoryExecutor(context);
        JSONObject params = RequestParams.create(context);
        // A JSONException is only printed; the request is still sent with whatever fields were
        // added before it.
        try {
            params.put("diamond", user.diamond);
            String rid = UserInfoHelper.getInstance().getRid(context);
            params.put("rid", rid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();
        CustomPsDialog customPsDialog = new CustomPsDialog(context);
        // The request runs on an I/O thread. The progress dialog is shown before it and the reply
        // handled after it, both through the main-thread executor.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        customPsDialog.show("请稍后...");
                    }
                });
                ResponseData<ConvertResult> responseData = executor.execute(params.toString(),
                        "https://api.gamebox.example/store/diamondtovip", new ResponseParser<ConvertResult>() {
                            @Override
                            public ResponseData<ConvertResult> parse(String json) {
                                // Any parse exception yields null, which the result check below
                                // treats as failure.
                                try {
                                    Gson gson = new Gson();
                                    ResponseData<ConvertResult> responseData = gson.fromJson(json,
                                            new TypeToken<ResponseData<ConvertResult>>() {
                                            }.getType());
                                    return responseData;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return null;
                                }
                            }
                        });
                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 1 counts as success; a null reply or any other code shows the
                        // toast. The progress dialog is dismissed in both cases.
                        if (responseData != null && responseData.code == 1) {
                            convertSuccess(context, responseData.data);
                        } else {
                            ToastUtil.showToast(context, "兑换失败！");
                        }
                        customPsDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 兑换之后
     */
    public static void convertSuccess(Context context, ConvertResult result) {
        // Stores the new membership end time and flag. The stored diamond count is then set to 0,
        // because the whole balance was sent in the request.
        UserRepository.getInstance(context).updateVip(result.endtime, result.is_vip);
        UserRepository.getInstance(context).updateDiamond(0);

        Intent intent = new Intent();
        intent.putExtra("vip", result.is_vip);
        intent.setAction("updata_user_info");
        // Sent as a global broadcast through the context, not a local one, and carries the new vip
        // flag under the "vip" extra.
        context.sendBroadcast(intent);

        CommonSimpleDialog commonSimpleDialog = new CommonSimpleDialog.Builder(context)
                .setContentView("dialog_diamond_convert_step3")
                .create();
        commonSimpleDialog.show();
        View contentView = commonSimpleDialog.getContentView();
        Button convertButton = (Button) ViewUtils.findView("btn_convert", contentView);
        // The single button only closes the result dialog.
        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonSimpleDialog.dismiss();
            }
        });
        commonSimpleDialog.show();
    }

    /**
     * Reply payload. Gson fills the two fields from the is_vip and endtime JSON keys, and endtime
     * is passed on as text without parsing.
     */
    private static class ConvertResult {
        @SerializedName("is_vip")
        public int is_vip;
        @SerializedName("endtime")
        public String endtime;
    }
}
