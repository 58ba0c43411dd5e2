/*
 * Sets the contract between the frequent-questions view and its presenter. The presenter loads
 * question categories and QQ group entries, and the view receives each result with a flag that
 * says whether the load succeeded.
 */
package com.galtenor.kxqp.gs.ui.feedback.questions;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QQGroupBean;
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QuestionCategoryBean;

import java.util.List;

public class FeedbackQuestionsContract {

    public interface QuestionsView {
        void showCategories(boolean data, List<QuestionCategoryBean> questionCategoryBean);
        void showQqGroup(boolean data, List<QQGroupBean> qqGroupBeans);
    }

    public interface QuestionsPresenter extends BasePresenter {
        void loadQuestions();
        void loadQqGroup();
    }

}
