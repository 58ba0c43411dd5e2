/*
 * Feedback event payload. Gson uses these field names unchanged as the JSON keys.
 */
package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * 意见反馈项目相关信息
 */
public class BiEventFeedback extends AppBaseInfo {
    public String app_question_sub_type;
    public String app_question_type;

}
