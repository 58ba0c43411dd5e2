package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.galtenor.kxqp.community.model.entity.AppRecommend;
import com.galtenor.kxqp.community.vm.AppRecommendsViewModel;
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog;
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog.OperateItem;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * "More" menu of an app recommendation: the user can mark it as not interesting, which takes the
 * row out of the list the view model holds.
 */
public class DetailHelper {
    private final Activity activity;
    private final AppRecommendsViewModel viewModel;
    private CommonOperateDialog menuDialog;

    public DetailHelper(Activity activity, AppRecommendsViewModel viewModel) {
        this.activity = activity;
        this.viewModel = viewModel;
    }

    /** anchor is the tapped button; the menu opens at the bottom of the screen. */
    public void showOperateMenu(final AppRecommend item, View anchor) {
        if (item == null || activity == null) return;
        if (menuDialog == null) {
            menuDialog = new CommonOperateDialog(activity);
        }
        List<OperateItem> items = new ArrayList<>();
        items.add(new OperateItem(activity.getString(R.string.recommend_option_not_interested), Color.parseColor("#333333"),
                new Runnable() {
                    @Override
                    public void run() {
                        viewModel.removeRecommend(item);
                    }
                }).setButtonName("不感兴趣按钮"));
        menuDialog.setOperates(items);
        menuDialog.show();
    }
}
