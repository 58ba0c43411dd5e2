package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the help list that HelpCenterActivity shows. The questions and answers are the string
 * arrays "help_questions" and "help_answers" (looked up by name, like the screen's other
 * resources); the n-th answer belongs to the n-th question.
 */
public class HelpManager {
    private static HelpManager instance;

    /** The loaded items; the screen's adapter holds this same list. */
    public final List<HelpItem> items = new ArrayList<HelpItem>();

    private HelpManager() {
    }

    public static synchronized HelpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HelpManager();
        }
        return instance;
    }

    /** Fills the list once; a later call keeps the items (and their expanded flags). */
    public synchronized void loadItems(Context context) {
        if (!items.isEmpty()) {
            return;
        }
        Resources res = context.getResources();
        int qId = res.getIdentifier("help_questions", "array", context.getPackageName());
        int aId = res.getIdentifier("help_answers", "array", context.getPackageName());
        if (qId == 0 || aId == 0) {
            return;
        }
        String[] questions = res.getStringArray(qId);
        String[] answers = res.getStringArray(aId);
        int n = Math.min(questions.length, answers.length);
        for (int i = 0; i < n; i++) {
            items.add(new HelpItem(questions[i], answers[i]));
        }
    }
}
