/*
 * Guides the user through converting their whole diamond balance into VIP time over three dialogs.
 * Step 1 shows the balance and opens step 2, which shows the account and the number of VIP days
 * the balance buys. Confirming in step 2 posts the conversion from an IO thread, and a response
 * with code 1 saves the VIP state, sets the diamond count to zero, broadcasts update_user_info and
 * shows step 3. Step 2's back button returns to step 1. A balance of zero or less stops either
 * step before any dialog appears.
 */
package com.galtenor.kxqp.task.share;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.bean.UserInfo;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.login.UserRepository;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:钻石兑换弹窗
 */
public class DiamondConvertDialog {
    public static void showDiamondConvert(Context context){
        showConvertStep1Dialog(context);
    }

    public static void showConvertStep1Dialog(final Context context){
        // The user info is read on the calling thread and the dialog is built on the main thread,
        // so this method may be called from a background thread, as step 2's back button does.
        UserInfo userInfo = UserRepository.getInstance(context).getUserInfo();
        if (hasNoDiamonds(
            userInfo)){
            return;
        }
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog customDialog = new CustomDialog.CustomDialogBuilder(context)
                    .setLayoutName("dialog_diamond_convert_step1").build();
                customDialog.show();
                View view = customDialog.getContentView();
                TextView tvSurplusDiamond = (TextView) TextViewUtils.findView("tv_surplus_diamond", view);
                Button btnConvert = (Button) TextViewUtils.findView("btn_convert", view);
                TextView tvConvertRult = (TextView) TextViewUtils.findView("tv_convert_rule", view);

                tvSurplusDiamond.setText(String.format(ResourceUtil2.getString(context, "my_surplus_diamond_text"), userInfo.diamond));
                btnConvert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // Step 2 receives this same UserInfo snapshot rather than reading it
                        // again.
                        showConvertStep2Dialog(context, userInfo);
                        customDialog.dismiss();
                    }
                });
                // The rule text is shown only when the balance is above 30.
                tvConvertRult.setVisibility(userInfo.diamond > 30 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Builds its dialog directly with no main-thread hop, so it is called from step 1's click
     * listener, which already runs on the UI thread.
     */
    public static void showConvertStep2Dialog(final Context context, final UserInfo userInfo){
        if (hasNoDiamonds(userInfo)){
            return;
        }
        CustomDialog customDialog = new CustomDialog.CustomDialogBuilder(context)
            .setLayoutName("dialog_diamond_convert_step2").build();
        customDialog.show();
        View view = customDialog.getContentView();
        TextView tvSurplusDiamond = (TextView) TextViewUtils.findView("tv_surplus_diamond", view);
        TextView tvAccount = (TextView) TextViewUtils.findView("tv_account", view);
        TextView tvConvertDiamond = (TextView) TextViewUtils.findView("tv_convert_diamond", view);
        TextView tvConvertVip = (TextView) TextViewUtils.findView("tv_convert_vip", view);
        Button btnConvert = (Button) TextViewUtils.findView("btn_convert", view);
        Button btnPerp = (Button) TextViewUtils.findView("btn_prep", view);

        tvSurplusDiamond.setText(String.format(ResourceUtil2.getString(context, "surplus_diamond_text"), userInfo.diamond));
        tvConvertDiamond.setText(String.format(ResourceUtil2.getString(context, "surplus_diamond_text"), userInfo.diamond));
        // Rounds up to whole days at 10 diamonds per day: 25 diamonds gives 2, then 3 because of
        // the remainder, while 30 gives exactly 3.
        int vipDay = userInfo.diamond / 10;
        vipDay = userInfo.diamond % 10 != 0 ? vipDay + 1 : vipDay;
        tvConvertVip.setText(String.format(ResourceUtil2.getString(context, "convert_vip_text"), vipDay));
        tvAccount.setText(String.format(ResourceUtil2.getString(context, "diamond_convert_account"), userInfo.userName));

        btnConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                convertDiamondToVip(context, userInfo);
                customDialog.dismiss();
            }
        });
        btnPerp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Going back goes through an IO thread; step 1 then reloads the user info and
                // posts its dialog to the main thread.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        showConvertStep1Dialog(context);
                    }
                });
                customDialog.dismiss();
            }
        });
    }

    private static boolean hasNoDiamonds(UserInfo userInfo) {
        return userInfo.diamond <= 0;
    }

    /**
     * The request body is VipUtil's API info plus the diamond count and user id. A JSONException
     * is only printed, and the request is still sent.
     */
    private static void convertDiamondToVip(Context context, UserInfo userInfo) {
        RepositoryExecutor executor = new RepositoryExecutor(context);
        JSONObject json = VipUtil.getApiInfo(context);
        try {
            json.put("diamond", userInfo.diamond);
            json.put("rid", UserInfoHelper.getInstance().getUserId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final MainThreadExecutor uiExecutor = new MainThreadExecutor();
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The loading dialog is shown through the main-thread executor because this
                // runnable runs on an IO thread.
                uiExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.showWithMessage("请稍后...");
                    }
                });
                // The result is read synchronously on this IO thread, then handed back to the UI
                // thread below.
                final ResponseData<ConvertResult> data = executor.execute(json.toString(), "https://api.gamehub.example/store/diamondtovip",
                    new ResponseParser<ConvertResult>() {
                        @Override
                        public ResponseData<ConvertResult> parse(String response) {
                            try {
                                // Any parse error returns null, which the check below turns into
                                // the failure toast.
                                return new Gson().fromJson(response, new TypeToken<ResponseData<ConvertResult>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    });

                uiExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 1 counts as success; a null response or any other code shows
                        // the failure toast, and the loading dialog is dismissed in both cases.
                        if (data != null && data.code == 1) {
                            showConvertSuccess(context, data.data);
                        } else {
                            ToastUtil.showToast(context, "兑换失败！");
                        }
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Filled by Gson from the is_vip and endtime fields of the response data.
     */
    private static class ConvertResult {

        @SerializedName("is_vip")
        public int isVip;
        @SerializedName("endtime")
        public String endTime;
    }

    public static void showConvertSuccess(Context context, ConvertResult result) {
        // result is dereferenced right away, so a success response must carry a data object.
        UserRepository.getInstance(context).saveVip(result.endTime, result.isVip);
        // The diamond count is set to zero because the whole balance was sent for conversion.
        UserRepository.getInstance(context).updateDiamond(0);
        Intent intent = new Intent();
        // Listeners of update_user_info receive the new VIP flag in the vip extra.
        intent.putExtra("vip", result.isVip);
        intent.setAction("update_user_info");
        context.sendBroadcast(intent);

        CustomDialog customDialog = new CustomDialog.CustomDialogBuilder(context)
            .setLayoutName("dialog_diamond_convert_step3").build();
        customDialog.show();
        View view = customDialog.getContentView();
        Button btnConvert = (Button) TextViewUtils.findView("btn_convert", view);

        btnConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }
}
