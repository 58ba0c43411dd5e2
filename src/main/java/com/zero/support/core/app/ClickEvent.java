package com.zero.support.core.app;

/**
 * A click on one button of a dialog model's dialog.
 */
public class ClickEvent {
    private final ClickableDialogModel model;
    private final int button;

    public ClickEvent(ClickableDialogModel model, int button) {
        this.model = model;
        this.button = button;
    }

    public ClickableDialogModel getModel() {
        return model;
    }

    public int getButton() {
        return button;
    }
}
