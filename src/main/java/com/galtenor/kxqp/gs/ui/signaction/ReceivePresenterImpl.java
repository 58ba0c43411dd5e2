package com.galtenor.kxqp.gs.ui.signaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mibelor.ggspace.main.R;

/**
 * The reward dialog of the sign-in page: tells the reward the five-day sign-in earned (type 2 or
 * type 3, rewardAmount) and, on its button, hands over to the page the callback opens.
 */
public class ReceivePresenterImpl {

    public interface Callback {
        void onAction();
    }

    private final Context context;
    private final SignInInfo signInInfo;
    private Callback callback;
    private Dialog dialog;

    public ReceivePresenterImpl(Context context, SignInInfo signInInfo) {
        this.context = context;
        this.signInInfo = signInInfo;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        int messageId = signInInfo.rewardType == 3 ? R.string.sign_reward_type3_text : R.string.sign_reward_type2_text;
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.sign_reward_title)
                .setMessage(context.getString(messageId, signInInfo.rewardAmount))
                .setPositiveButton(R.string.sign_reward_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (callback != null) {
                            callback.onAction();
                        }
                    }
                })
                .create();
        dialog.show();
    }
}
