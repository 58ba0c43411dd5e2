package com.galtenor.kxqp.task.module.post;

import com.galtenor.kxqp.task.base.RecordListActivity;

/**
 * The task page's shared-post detail (the posts shared and their views).
 */
public class SharePostDetailActivity extends RecordListActivity {

    @Override
    protected String getPath() {
        return "task/sharepost/list";
    }

    @Override
    protected String getTitleKey() {
        return "task_share_post_detail";
    }
}
