package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.graphics.Color;

import com.galtenor.kxqp.community.model.entity.UserInfo;
import com.galtenor.kxqp.community.ui.ComplainsActivity;
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog;
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog.OperateItem;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * "More" menu of another user's home page: the user can be reported.
 */
public class MoreMenuHelper {
    private final Activity activity;
    private final CommonOperateDialog menuDialog;
    private UserInfo userInfo;

    public MoreMenuHelper(Activity activity) {
        this.activity = activity;
        menuDialog = new CommonOperateDialog(activity);
    }

    /**
     * Nothing is shown before the user's info has loaded. The item reads the field when tapped, so
     * it reports the user last passed here.
     */
    public void show(UserInfo userInfo) {
        if (userInfo == null) return;
        this.userInfo = userInfo;
        List<OperateItem> items = new ArrayList<>();
        items.add(new OperateItem(activity.getString(R.string.comment_option_complain), Color.parseColor("#333333"), new Runnable() {
            @Override
            public void run() {
                ComplainsActivity.launch(activity, MoreMenuHelper.this.userInfo);
            }
        }).setButtonName("举报按钮").setExtraValue(R.drawable.ic_operate_complain).setViewType(31));
        menuDialog.setOperates(items)
                .setDialogName("更多操作弹窗")
                .setHeadline("")
                .show();
    }
}
