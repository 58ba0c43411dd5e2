package com.galtenor.kxqp.gs.ui.feedback.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.gs.ui.feedback.FeedbackAndHelpActivity;
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QuestionCategoryBean;
import com.mibelor.ggspace.main.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The help page the mine tab's customer-service entry opens: the questions come from a server that can't be reached
// here, so it shows its empty state; its buttons lead on to the feedback form and to contact us.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class ActivityFeedbackQuestionsTest {

    @Test
    public void withoutTheServerTheHelpPageShowsItsEmptyStateAndLeadsOnToFeedback() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFeedbackQuestions.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 3);
        intent.putExtras(bundle);
        ActivityFeedbackQuestions page = Robolectric.buildActivity(ActivityFeedbackQuestions.class, intent).setup().visible().get();
        View empty = page.findViewById(R.id.layout_empty);
        for (int i = 0; i < 500 && (empty == null || empty.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            empty = page.findViewById(R.id.layout_empty);
        }
        assertEquals(View.VISIBLE, empty.getVisibility());

        page.findViewById(R.id.btn_feedback).performClick();
        Intent feedback = shadowOf(page).getNextStartedActivity();
        assertEquals(FeedbackAndHelpActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(3, feedback.getIntExtra("from", 0));

        Thread.sleep(310);
        page.findViewById(R.id.tv_contact).performClick();
        Intent contact = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(4, contact.getIntExtra("page", 0));
    }

    // A category's page (FragmentSubQuestions, as FragmentFeedbackQuestions adds it) holds just its list; the one
    // Feedback button is the list's footer, which leads on to the feedback form.
    @Test
    public void aCategoryPagesOnlyFeedbackButtonIsItsListsFooter() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFeedbackQuestions.class);
        ActivityFeedbackQuestions page = Robolectric.buildActivity(ActivityFeedbackQuestions.class, intent).setup().get();
        QuestionCategoryBean.QuestionBean question = new QuestionCategoryBean.QuestionBean();
        question.title = "The game does not start";
        question.url = "https://help.example/start";
        FragmentSubQuestions questions = new FragmentSubQuestions();
        questions.setQuestions(new java.util.ArrayList<>(java.util.Collections.singletonList(question)));
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, questions).commitNow();
        View root = questions.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        java.util.List<View> feedbackButtons = new java.util.ArrayList<>();
        collect(root, R.id.btn_feedback, feedbackButtons);
        assertEquals(1, feedbackButtons.size());
        View footer = feedbackButtons.get(0);
        assertTrue(isInside(footer, root.findViewById(R.id.rv_questions)));
        footer.performClick();
        assertEquals(FeedbackAndHelpActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    // The questions' answer came with no category list: the page shows its empty state.
    @Test
    public void anAnswerWithoutCategoriesShowsTheEmptyState() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFeedbackQuestions.class);
        ActivityFeedbackQuestions page = Robolectric.buildActivity(ActivityFeedbackQuestions.class, intent).setup().get();
        FragmentFeedbackQuestions questions = null;
        for (androidx.fragment.app.Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentFeedbackQuestions) questions = (FragmentFeedbackQuestions) fragment;
        }
        questions.showCategories(true, null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_empty).getVisibility());
    }

    private static void collect(View view, int id, java.util.List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static boolean isInside(View view, View ancestor) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == ancestor) return true;
        }
        return false;
    }
}
