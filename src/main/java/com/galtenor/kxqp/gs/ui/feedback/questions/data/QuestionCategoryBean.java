/*
 * Holds one feedback question category, read with Gson from a "title" and a "data" array of
 * questions, together with each question's exposure window. setUpCategoryTitle copies the category
 * title onto every question in a list, because QuestionBean.categoryTitle has no @SerializedName
 * of its own. applyExposureEndTime fills exposureEndTime in milliseconds, and inExposureTime then
 * compares that value with the current clock.
 */
package com.galtenor.kxqp.gs.ui.feedback.questions.data;

import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * @descrition: 问题类目详情, 一个分类有多个问题
 */
public class QuestionCategoryBean {

    @SerializedName("title")
    public String categoryTitle;

    /**
     * Starts as an empty list, so a bean built without data can still be iterated without a null
     * check.
     */
    @SerializedName("data")
    public List<QuestionBean> questionList = new ArrayList<>();

    /**
     * 设置问题bean所属的categoryTitle
     */
    public static void setUpCategoryTitle(List<QuestionBean> beans, String title) {
        // Nothing is changed when the list is null or empty, or when StringUtils.isEmpty reports
        // the title as empty, so an existing categoryTitle is never overwritten by a blank one.
        if (null != beans && beans.size() > 0 && !StringUtils.isEmpty(title)) {
            for (QuestionBean questionBean : beans) {
                questionBean.categoryTitle = title;
            }
        }
    }

    public static class QuestionBean {
        //问题所属的类目，内部使用, 设置setUpCategoryTitle
        public String categoryTitle;
        // 问题标题
        @SerializedName("title")
        public String title;
        // 问题url
        @SerializedName("url")
        public String url;
        // 是否标记为new
        @SerializedName("isnew")
        public int isNew;
        // 关联包名
        @SerializedName("pkg")
        public String pkg;
        // 创建时间
        @SerializedName("createTime")
        public long createTime;
        // 淘汰时间
        @SerializedName("destroyTime")
        public long destroyTime;
        // 问题id
        @SerializedName("questionId")
        public int questionId;
        // 失效时间 单位ms
        @SerializedName("exposureEndTime")
        public long exposureEndTime = -1;

        /**
         * 计算并设置失效时间
         */
        public void applyExposureEndTime() {
            // A nonzero destroyTime is taken as seconds, so destroyTime 100 gives exposureEndTime
            // 100000 ms. Otherwise the window ends six days (518,400,000 ms, which fits in an int)
            // after now, passed through TimeUtil.toSeconds and multiplied back by 1000.
            if (destroyTime != 0) {
                // 单位为s
                exposureEndTime = destroyTime * 1000;
            } else {
                // 后台没有配置淘汰时间
                // 过期时间后推6天
                exposureEndTime = new Long(TimeUtil.toSeconds(System.currentTimeMillis() + 6 * 24 * 60 * 60 * 1000)) * 1000;
            }

        }

        /**
         * 是否还是时间内
         */
        public boolean inExposureTime() {
            // With the default exposureEndTime of -1 this returns false, so a question counts as
            // expired until the JSON supplies an end time or applyExposureEndTime has run.
            return System.currentTimeMillis() < exposureEndTime;
        }

        @Override
        public String toString() {
            return "QuestionBean{" +
                    "categoryTitle='" + categoryTitle + '\'' +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    ", isNew=" + isNew +
                    ", pkg='" + pkg + '\'' +
                    ", createTime=" + createTime +
                    ", destroyTime=" + destroyTime +
                    ", questionId=" + questionId +
                    ", exposureEndTime=" + exposureEndTime +
                    '}';
        }
    }
}
