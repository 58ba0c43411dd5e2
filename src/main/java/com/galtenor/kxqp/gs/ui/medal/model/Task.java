package com.galtenor.kxqp.gs.ui.medal.model;

/**
 * A task of the task center. state: 1 not finished, 2 prize claimable, 3 prize claimed. icon is a
 * drawable resource id; action leads the user to do the task.
 */
public class Task {
    public final int id;
    public final int icon;
    public final String name;
    public final String prize;
    public int state;
    public final TaskAction action;

    public interface TaskAction {
        void doTask();
    }

    public Task(int id, int icon, String name, String prize, int state, TaskAction action) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.prize = prize;
        this.state = state;
        this.action = action;
    }

    /**
     * The action button's text for the state.
     */
    public String getBtnStateDesc() {
        if (state == 3) {
            return "Claimed";
        } else if (state == 2) {
            return "Claim";
        }
        return "Go";
    }

    @Override
    public String toString() {
        return "Task{id=" + id + ", name='" + name + "', state=" + state + '}';
    }
}
