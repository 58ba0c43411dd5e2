package com.galtenor.kxqp.task.module.kdetail;

import com.galtenor.kxqp.task.base.RecordListActivity;

/**
 * The task page's K coin record (earned and spent).
 */
public class KRecordActivity extends RecordListActivity {

    @Override
    protected String getPath() {
        return "task/krecord/list";
    }

    @Override
    protected String getTitleKey() {
        return "task_k_record";
    }
}
