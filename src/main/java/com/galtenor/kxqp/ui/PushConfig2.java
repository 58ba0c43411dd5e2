/*
 * Mutable bean holding a title, a message and an enabled flag, with plain getters and setters and
 * no validation; unset fields stay null or false.
 */
package com.galtenor.kxqp.ui;

public class PushConfig2 {
    private String title;
    private String message;

    private boolean enabled;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
