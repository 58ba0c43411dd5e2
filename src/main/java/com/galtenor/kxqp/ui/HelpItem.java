package com.galtenor.kxqp.ui;

/**
 * One row of the help list: a question, its answer, and whether the answer is shown.
 */
public class HelpItem {
    private final String question;
    private final String answer;
    private boolean expanded;

    public HelpItem(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
