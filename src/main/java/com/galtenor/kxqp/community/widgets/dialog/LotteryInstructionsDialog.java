/*
 * Shows the lottery instructions layout through BaseLayoutDialog; its acknowledge button reports
 * the click to Tracker and closes the dialog.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.content.Context;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;

/***
 * 描述：抽奖说明对话框
 */
public class LotteryInstructionsDialog extends BaseLayoutDialog {
    public LotteryInstructionsDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_lottery_instructions;
    }

    @Override
    protected void onContentReady(View content) {
        content.findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                dismiss();
            }
        });
    }
}
