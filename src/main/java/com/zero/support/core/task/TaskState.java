/*
 * Holds one snapshot of a task's status, progress and response; each setter returns this for
 * chaining.
 */
package com.zero.support.core.task;

public class TaskState
{
    /**
     * Starts at EMPTY_PROGRESS so progress is non-null before any is published.
     */
    private Progress progress = Progress.EMPTY_PROGRESS;
    private int status;
    private Response<?> response;

    public TaskState()
    {

    }

    /**
     * Copies the field references, so a copy shares its Progress and Response objects; a null
     * argument leaves the defaults.
     */
    public TaskState(TaskState state)
    {
        if (state != null)
        {
            this.status = state.status;
            this.progress = state.progress;
            this.response = state.response;
        }
    }


    public TaskState setStatus(int status)
    {
        this.status = status;
        return this;
    }

    public TaskState setProgress(Progress progress)
    {
        this.progress = progress;
        return this;
    }

    public TaskState setResponse(Response<?> response)
    {
        this.response = response;
        return this;
    }

}
