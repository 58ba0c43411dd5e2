package com.galtenor.kxqp.gs.helper.question;

/**
 * Whether the common-questions section of the account purchase page is hidden; it is shown unless
 * hidden is set.
 */
public class QuestionSwitch {

    private static final QuestionSwitch INSTANCE = new QuestionSwitch();

    private volatile boolean hidden;

    public static QuestionSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isHidden() {
        return hidden;
    }
}
