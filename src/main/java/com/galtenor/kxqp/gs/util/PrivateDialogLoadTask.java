/*
 * Starts the guide-dialog flow by fetching ranking detail for the package and then posting
 * ShowPrivateDialogTask to the main thread with the response. The later task and all dialog
 * listeners read the activity, page, package, loading dialog and fallback arguments from this
 * instance's fields.
 */
package com.galtenor.kxqp.gs.util;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;

public class PrivateDialogLoadTask implements Runnable {
    public final DialogHelper dialogHelper;
    public final FragmentActivity activity;
    public final String packageName;
    public final LoadingDialog loadingDialog;
    public final String pageName;
    public final int position;
    public final String sourceTag;
    public final String extraTag;

    public PrivateDialogLoadTask(DialogHelper dialogHelper, FragmentActivity activity
            , String packageName, LoadingDialog loadingDialog, String pageName
            , int position, String sourceTag, String extraTag) {
        this.dialogHelper = dialogHelper;
        this.activity = activity;
        this.packageName = packageName;
        this.loadingDialog = loadingDialog;
        this.pageName = pageName;
        this.position = position;
        this.sourceTag = sourceTag;
        this.extraTag = extraTag;
    }

    @Override
    public void run() {
        // The response is passed on as it is, including null or failure codes, which
        // ShowPrivateDialogTask checks.
        ResponseData<RankingDetailInfo> response = GameInfoRequest
                .fetchRankingDetail(activity.getApplication(), packageName);
        ThreadPool.mainThread(new ShowPrivateDialogTask(this, response));
    }
}
