package com.galtenor.kxqp.task.module.level;

import com.galtenor.kxqp.task.base.RecordListActivity;

/**
 * The task page's level detail (each level and what it takes).
 */
public class LevelDetailActivity extends RecordListActivity {

    @Override
    protected String getPath() {
        return "task/level/list";
    }

    @Override
    protected String getTitleKey() {
        return "task_level_detail";
    }
}
