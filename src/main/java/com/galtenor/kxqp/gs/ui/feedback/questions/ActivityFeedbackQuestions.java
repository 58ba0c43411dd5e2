/*
 * Hosts the frequent-questions screen. initId adds a FragmentFeedbackQuestions into
 * R.id.feedback_questions and passes the launching intent's extras to it as arguments, so the
 * TAB_INDEX extra set by startWithTab reaches the fragment. Tapping the title layout finishes the
 * activity. Child fragments call openFeedbackAndHelp to move on to the feedback-and-help screen.
 */
package com.galtenor.kxqp.gs.ui.feedback.questions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;

public class ActivityFeedbackQuestions extends DeepBaseActivity {

    private ViewGroup titleLayout;

    private int requestCode;

    @Override
    protected void initId() {
        titleLayout = (ViewGroup) findViewById(R.id.layout_title);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });
        FragmentFeedbackQuestions fragment = new FragmentFeedbackQuestions();
        if (getIntent() != null) {
            // The extras are copied as fragment arguments so FragmentFeedbackQuestions.setupView
            // can read TAB_INDEX from getArguments().
            fragment.setArguments(getIntent().getExtras());
        }
        getSupportFragmentManager().beginTransaction().add(R.id.feedback_questions, fragment).commit();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            requestCode = bundle.getInt("requestCode", 0);
            // A caller that passes requestCode 1002 gets RESULT_OK as soon as this screen is set
            // up, before the user does anything here. Any other code, or no extras at all, leaves
            // the result untouched.
            if (requestCode == 1002) {
                setResult(RESULT_OK);
            }
        }
    }

    public void openFeedbackAndHelp() {
        // The incoming intent is reused with only its component swapped, so its extras, such as
        // requestCode or TAB_INDEX, travel on to the next screen.
        Intent intent = getIntent();
        intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.gs.ui.feedback.FeedbackAndHelpActivity"));
        startActivity(intent);
    }

    @Override
    public void onClick(int id) {

    }

    @Override
    public String getLayoutName() {
        return "activity_feedback_frequent_questions";
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityFeedbackQuestions.class);
        context.startActivity(intent);
    }
    public static void startInNewTask(Context context) {
        Intent intent = new Intent(context, ActivityFeedbackQuestions.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * The index is read only when the user is in one of the two tab A/B groups checked in
     * FragmentFeedbackQuestions.setupView, and it is applied only when it is non-zero.
     */
    public static void startWithTab(Context context, int index){
        Intent intent = new Intent(context, ActivityFeedbackQuestions.class);
        intent.putExtra("TAB_INDEX", index);
        context.startActivity(intent);
    }
}
